/*
 * Carries one Float value in an object.
 */
package com.solmeza.mfqq.util;

public class FloatEvnetType {
    Float msg;

    public FloatEvnetType(Float msg) {
        this.msg = msg;
    }

    public Float getMsg() {
        return msg;
    }

    public void setMsg(Float msg) {
        this.msg = msg;
    }
}
