// Stand-in of the Getui push SDK (com.igexin.sdk), which no registry serves: receives what PushManager hands off
// (intent extra int "action": 10002 with "clientid", 10001 with byte[] "payload").
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * Only the client id and pass-through payloads reach subclasses here, while the Getui SDK also
 * delivers the service pid, online state and command results.
 */
public abstract class GTIntentService extends IntentService {
    static final int GET_MSG_DATA = 10001, GET_CLIENTID = 10002;

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        switch (intent.getIntExtra("action", 0)) {
            case GET_CLIENTID:
                onReceiveClientId(this, intent.getStringExtra("clientid"));
                break;
            case GET_MSG_DATA:
                onReceiveMessageData(this, new GTTransmitMessage(intent.getByteArrayExtra("payload")));
                break;
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
