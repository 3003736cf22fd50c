// Stand-in of the EaseMob 2.x SDK (com.easemob.chat), which no registry serves: SDK entry; nothing to set up in-process.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
    private static final EMChat instance = new EMChat();

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public boolean isLoggedIn() {
        return EMChatManager.getInstance().getCurrentUser() != null;
    }
}
