// Stand-in of the Getui push SDK (com.igexin.sdk), which no registry serves: the push core service the app subclasses; it holds no connection.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
