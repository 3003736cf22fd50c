/*
 * Holds an area id and name in one object.
 */
package com.solmeza.mfqq.util;

public class AreaEventType {
    int ZoonId;
    String ZoonName;

    public AreaEventType(int zoonId, String zoonName) {
        ZoonId = zoonId;
        ZoonName = zoonName;
    }

    public int getZoonId() {
        return ZoonId;
    }

    public void setZoonId(int zoonId) {
        ZoonId = zoonId;
    }

    public String getZoonName() {
        return ZoonName;
    }

    public void setZoonName(String zoonName) {
        ZoonName = zoonName;
    }
}
