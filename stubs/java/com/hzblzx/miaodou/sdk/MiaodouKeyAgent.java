// Stand-in of the Miaodou door-key SDK (com.hzblzx.miaodou.sdk), which no registry serves. The key device is a
// Bluetooth door lock; here none is ever in reach: each open reports scanning, then error -2009 (no device nearby),
// on the main thread.
package com.hzblzx.miaodou.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.hzblzx.miaodou.sdk.core.bluetooth.MDActionListener;
import com.hzblzx.miaodou.sdk.core.model.MDVirtualKey;

import java.util.List;

public class MiaodouKeyAgent {
    private static final int ERROR_NO_DEVICE_NEARBY = -2009;
    public static List<MDVirtualKey> keyList;
    private static MDActionListener listener;

    public static void init(Application application) {
    }

    public static void registerBluetooth(Activity activity) {
    }

    public static void setMDActionListener(MDActionListener l) {
        listener = l;
    }

    public static void disableToast() {
    }

    public static void enableToast() {
    }

    public static void setNeedSensor(boolean needSensor) {
    }

    public static MDVirtualKey makeVirtualKey(Activity activity, String userId, String keyName, String community, String keyId) {
        return new MDVirtualKey(userId, keyName, community, keyId);
    }

    public static void openDoor(MDVirtualKey key, boolean click) {
        final MDActionListener l = listener;
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                l.scaningDevices();
                l.onError(0, ERROR_NO_DEVICE_NEARBY);
            }
        });
    }

    public static void openDoor(Activity activity, String userId, String keyName, String community, String keyId) {
        openDoor(makeVirtualKey(activity, userId, keyName, community, keyId), true);
    }

    public static void unregisterMiaodouAgent() {
        listener = null;
    }
}
