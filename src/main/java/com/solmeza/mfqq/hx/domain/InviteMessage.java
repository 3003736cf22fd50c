/*
 * Immutable record of a friend or group request or invitation: who sent it, the group it concerns,
 * the reason text and its status. It is Serializable so it can be handed whole to a screen, and
 * ChatApplyNewMemberFrag reads it back from its mInviteMsg argument. Since every field is final,
 * status changes are written through InviteMessageDao rather than set on this object.
 */
package com.solmeza.mfqq.hx.domain;

import java.io.Serializable;

/**
 * 好友申请、群组申请/邀请消息；groupId为空时是好友申请
 */
public class InviteMessage implements Serializable {
	private final String from;
	private final String groupId;
	private final String groupName;
	private final String reason;
	private final InviteMesageStatus status;

	public InviteMessage(String from, String groupId, String groupName, String reason, InviteMesageStatus status) {
		this.from = from;
		this.groupId = groupId;
		this.groupName = groupName;
		this.reason = reason;
		this.status = status;
	}

	public String getFrom() {
		return from;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getReason() {
		return reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 被申请 */
		BEAPPLYED,
		/** 对方同意了我的申请 */
		BEAGREED,
		/** 我同意了对方的申请 */
		AGREED,
		/** 我拒绝了对方 */
		REFUSED,
		/** 对方拒绝了我 */
		BEREFUSED,
		/** 我发出的申请 */
		APPLY
	}
}
