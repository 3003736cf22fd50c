/*
 * Looks up a user by the s_mobile argument, shows the result card and sends a friend request with
 * the typed reason. The search reply sets userId. A click then hands the reason to onBackground,
 * which calls the chat SDK's addContact, and on success the result is set to RESULT_OK.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.easemob.chat.EMContactManager;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 添加好友：按手机号（s_mobile，搜索或扫码得到）查到用户，填写验证信息后发出好友申请
 */
public class ChatAddNewFriendFrag extends UltimateNetFrag implements View.OnClickListener {
	/**
	 * Chat id of the found user; it stays null until a search returns at least one user, and the
	 * button checks it.
	 */
	private String userId;

	@Override
	protected int setContentView() {
		return R.layout.lay_chat_user_card;
	}

	@Override
	protected void initView() {
		setViewVisible(R.id.tv_action2, View.GONE);
		// The card layout is shared with other screens, so here the second action is hidden and
		// the button relabelled.
		setText(R.id.tv_action, "添加好友");
		((EditText) findViewById(R.id.et_reason)).setHint("请输入验证信息");
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setFlexTitle("添加好友");
		setOnFlexibleClickListener();
		setOnClick(this, R.id.tv_action);
		super.initEvent(savedInstanceState);
	}

	@Override
	public void openUrl() {
		// The s_mobile argument must be set; it is sent as searchInfo.
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/searchUser", new RequestParams(new String[]{"sess_id", "searchInfo"},
				new String[]{getSessId(), getArgument(new String[]{"s_mobile"}).get("s_mobile").toString()}));
	}

	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		List<Map<String, Object>> users = JsonFormat.formatArray(result, new String[]{"userid", "nickname", "photo", "mobile"});
		// With no match userId stays null, so a later tap only repeats this toast.
		if (users.isEmpty()) {
			sendMessage(null, "该用户不存在", null, MessageHandler.WHAT_TOAST);
			return;
		}
		// Only the first result is used when several users match.
		Map<String, Object> user = users.get(0);
		userId = user.get("userid").toString();
		setText(R.id.tv_nickname, user.get("nickname"));
		setText(R.id.tv_msg, user.get("mobile"));
		UltimateImageLoaderHelper.loadImage(user.get("photo"), (ImageView) findViewById(R.id.iv_portrait), UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}

	@Override
	public void onClick(View v) {
		if (userId == null) {
			sendMessage(null, "该用户不存在", null, MessageHandler.WHAT_TOAST);
			return;
		}
		// The reason text arrives in onBackground as objs[0].
		run(1, getTextViewText(R.id.et_reason));
	}

	@Override
	public void onBackground(int what, Object... objs) {
		try {
			// An empty reason is replaced by the default request text before sending.
			EMContactManager.getInstance().addContact(userId, isEmpty(objs[0]) ? getString(R.string.text_request_to_add_you_as_a_friend) : objs[0].toString());
			sendMessage(null, "好友申请已发送，请等待对方验证", null, MessageHandler.WHAT_TOAST);
			// setResult is posted to the UI thread because this method runs in the background.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(Activity.RESULT_OK);
				}
			});
		} catch (Exception e) {
			// Any exception from addContact ends here, and the request is reported as not sent
			// along with the exception message.
			sendMessage(null, "发送申请失败:" + e.getMessage(), null, MessageHandler.WHAT_TOAST);
		}
	}
}
