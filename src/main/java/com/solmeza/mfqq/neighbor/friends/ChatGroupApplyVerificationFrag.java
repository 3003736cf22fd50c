/*
 * Group join request screen: it follows the friend request flow, but the text names the group, and
 * accepting admits the sender into the invite's group.
 */
package com.solmeza.mfqq.neighbor.friends;

import com.easemob.chat.EMGroupManager;

/**
 * 入群申请验证：同意申请人加入群（mInviteMsg 的 groupId）
 */
public class ChatGroupApplyVerificationFrag extends ChatApplyNewMemberFrag {

	@Override
	protected String getApplyText() {
		return String.format("申请加入群：%s\n%s", inviteMsg.getGroupName(), isEmpty(inviteMsg.getReason()) ? "" : inviteMsg.getReason());
	}

	@Override
	protected void accept() throws Exception {
		EMGroupManager.getInstance().acceptApplication(inviteMsg.getFrom(), inviteMsg.getGroupId());
	}
}
