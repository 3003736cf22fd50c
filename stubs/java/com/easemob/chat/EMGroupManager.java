// Stand-in of the EaseMob 2.x SDK (com.easemob.chat), which no registry serves: groups (there are none in-process).
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }

    public void acceptApplication(String userName, String groupId) throws Exception {
        if (!EMChat.getInstance().isLoggedIn()) throw new Exception("not logged in");
    }
}
