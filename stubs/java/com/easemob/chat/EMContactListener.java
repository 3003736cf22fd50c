// Stand-in of the EaseMob 2.x SDK (com.easemob.chat), which no registry serves: told of friend requests made to the signed-in user.
package com.easemob.chat;

public interface EMContactListener {
    void onContactInvited(String username, String reason);
}
