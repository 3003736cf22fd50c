// Stand-in of the EaseMob 2.x SDK (com.easemob.chat), which no registry serves: friend requests kept in this process.
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();
    /** Requests sent from this process: user name → reason. */
    final Map<String, String> invitations = new LinkedHashMap<>();

    public static EMContactManager getInstance() {
        return instance;
    }

    public synchronized void addContact(String userName, String reason) throws Exception {
        if (!EMChat.getInstance().isLoggedIn()) throw new Exception("not logged in");
        invitations.put(userName, reason);
    }
}
