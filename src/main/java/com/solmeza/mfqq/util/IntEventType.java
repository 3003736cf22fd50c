/*
 * Carries one int value in an object.
 */
package com.solmeza.mfqq.util;

public class IntEventType {
    int msg;

    public int getMsg() {
        return msg;
    }

    public void setMsg(int msg) {
        this.msg = msg;
    }

    public IntEventType(int msg){
        this.msg=msg;
    }
}
