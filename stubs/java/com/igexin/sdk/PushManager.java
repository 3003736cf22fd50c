// Stand-in of the Getui push SDK (com.igexin.sdk), which no registry serves. It gives this install a client id
// (kept in SharedPreferences "igexin") and hands it to the registered GTIntentService; no push server is reached.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private String clientId;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context, Class<?> pushService) {
        context.startService(new Intent(context, pushService));
        if (clientId == null) {
            SharedPreferences prefs = context.getSharedPreferences("igexin", Context.MODE_PRIVATE);
            clientId = prefs.getString("clientid", null);
            if (clientId == null) {
                clientId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("clientid", clientId).apply();
            }
        }
        handOff(context);
    }

    public void registerPushIntentService(Context context, Class<?> service) {
        intentService = service;
        handOff(context);
    }

    private void handOff(Context context) {
        if (clientId != null && intentService != null) {
            context.startService(new Intent(context, intentService).putExtra("action", GTIntentService.GET_CLIENTID).putExtra("clientid", clientId));
        }
    }

    public String getClientid(Context context) {
        return clientId;
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return clientId != null && taskId != null && messageId != null;
    }
}
