// Stand-in of the EaseMob 2.x SDK (com.easemob.chat), which no registry serves: friend requests kept in this process.
// A request waits for the user asked and reaches the contact listener when that user signs in.
package com.easemob.chat;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    /** Requests not yet handed over: user asked → (user asking → reason). */
    private final Map<String, Map<String, String>> invitations = new HashMap<>();
    private volatile EMContactListener listener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    public synchronized void addContact(String userName, String reason) throws Exception {
        String from = EMChatManager.getInstance().getCurrentUser();
        if (from == null) throw new Exception("not logged in");
        Map<String, String> asks = invitations.get(userName);
        if (asks == null) invitations.put(userName, asks = new LinkedHashMap<>());
        asks.put(from, reason);
    }

    /** Hands the requests made to the user, now signed in, to the contact listener. */
    void handOver(String user) {
        Map<String, String> asks;
        synchronized (this) {
            asks = invitations.remove(user);
        }
        EMContactListener l = listener;
        if (asks != null && l != null) {
            for (Map.Entry<String, String> ask : asks.entrySet()) l.onContactInvited(ask.getKey(), ask.getValue());
        }
    }
}
