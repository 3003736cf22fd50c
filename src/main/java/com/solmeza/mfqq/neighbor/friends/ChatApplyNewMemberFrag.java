/*
 * Shows a pending friend request and accepts it. The InviteMessage comes from the mInviteMsg
 * argument, and its reason fills the card; a user search by mobile or sender fills in the name and
 * photo. Tapping agree runs accept() in the background, then marks the stored message AGREED and
 * sets RESULT_OK. Subclasses change the shown text and the accept call.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.easemob.chat.EMChatManager;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.db.InviteMessageDao;
import com.solmeza.mfqq.hx.domain.InviteMessage;

import java.util.List;
import java.util.Map;

/**
 * 好友申请验证：显示申请人（s_mobile）和申请理由，同意后加为好友
 */
public class ChatApplyNewMemberFrag extends UltimateNetFrag implements View.OnClickListener {
	/**
	 * Protected so that subclasses can read the sender, group and reason in their overrides.
	 */
	protected InviteMessage inviteMsg;

	@Override
	protected int setContentView() {
		return R.layout.lay_chat_user_card;
	}

	@Override
	protected void initView() {
		// Only the agree button remains, since accepting needs no reason input.
		setViewVisible(new int[]{R.id.tv_action2, R.id.et_reason}, new int[]{View.GONE, View.GONE});
		setText(R.id.tv_action, "同意");
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// The argument must hold an InviteMessage, because getApplyText reads it straight away.
		inviteMsg = (InviteMessage) getArgument(new String[]{"mInviteMsg"}).get("mInviteMsg");
		setFlexTitle("验证申请");
		setOnFlexibleClickListener();
		setText(R.id.tv_msg, getApplyText());
		setOnClick(this, R.id.tv_action);
		super.initEvent(savedInstanceState);
	}

	protected String getApplyText() {
		// An empty reason falls back to the default request text.
		return isEmpty(inviteMsg.getReason()) ? getString(R.string.text_request_to_add_you_as_a_friend) : inviteMsg.getReason();
	}

	@Override
	public void openUrl() {
		// The s_mobile argument must exist; if it is empty, the search uses the sender id from the
		// invite instead.
		String mobile = getArgument(new String[]{"s_mobile"}).get("s_mobile").toString();
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/searchUser", new RequestParams(new String[]{"sess_id", "searchInfo"},
				new String[]{getSessId(), isEmpty(mobile) ? inviteMsg.getFrom() : mobile}));
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		List<Map<String, Object>> users = JsonFormat.formatArray(result, new String[]{"nickname", "photo"});
		// With no result, the card keeps its default name and photo.
		if (!users.isEmpty()) {
			setText(R.id.tv_nickname, users.get(0).get("nickname"));
			UltimateImageLoaderHelper.loadImage(users.get(0).get("photo"), (ImageView) findViewById(R.id.iv_portrait), UltimateImageLoaderHelper.THUMBNAIL.T_300);
		}
	}

	@Override
	public void onClick(View v) {
		// Runs the work id 1 task; onBackground does not look at the id.
		run(1);
	}

	/**
	 * 在后台线程同意申请
	 */
	protected void accept() throws Exception {
		// A friend request is accepted for the sender directly, while the group subclass accepts
		// the sender into a group instead.
		EMChatManager.getInstance().acceptInvitation(inviteMsg.getFrom());
	}

	@Override
	public void onBackground(int what, Object... objs) {
		try {
			accept();
			// This is reached only if accept() did not throw, so a failed accept never marks the
			// message AGREED.
			new InviteMessageDao(getApplicationContext()).updateStatus(inviteMsg, InviteMessage.InviteMesageStatus.AGREED);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					sendMessage(null, "已同意", null, MessageHandler.WHAT_TOAST);
					setResult(Activity.RESULT_OK);
				}
			});
		} catch (Exception e) {
			// A failure in either step shows the exception message.
			sendMessage(null, "操作失败:" + e.getMessage(), null, MessageHandler.WHAT_TOAST);
		}
	}
}
