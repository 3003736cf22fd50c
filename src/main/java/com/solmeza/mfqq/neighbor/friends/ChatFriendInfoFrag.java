/*
 * Profile card for the user in s_mobile. A first request loads the profile; the buttons then open
 * a single chat, delete the friend or open the add-friend screen, and the right bar button lists
 * the user's posts. INFO and DELETE tag the two requests so the shared reply handler can tell them
 * apart.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.activity.ChatActivity;
import com.solmeza.mfqq.neighbor.DynamicFrag;

import java.util.Map;

/**
 * 用户资料（s_mobile）：发消息、加为好友或删除好友，右上角看他的动态
 */
public class ChatFriendInfoFrag extends UltimateNetFrag implements View.OnClickListener {
	/**
	 * Request ids passed to openUrl and returned as which in onConnComplete.
	 */
	private static final int INFO = 0, DELETE = 1;
	/**
	 * Parsed profile; it is null until the first reply, and the click handlers do nothing before
	 * then.
	 */
	private Map<String, Object> user;

	@Override
	protected int setContentView() {
		return R.layout.lay_chat_user_card;
	}

	@Override
	protected void initView() {
		setViewVisible(R.id.et_reason, View.GONE);
		setText(R.id.tv_action, "发消息");
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setFlexTitle("详细资料");
		setFlexRightText("动态");
		setOnFlexibleClickListener();
		setOnClick(this, R.id.tv_action, R.id.tv_action2);
		super.initEvent(savedInstanceState);
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/getUserinfo", new RequestParams(new String[]{"sess_id", "mobile"},
				new String[]{getSessId(), getArgument(new String[]{"s_mobile"}).get("s_mobile").toString()}), INFO);
	}

	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		if (which == DELETE) {
			sendMessage(null, "已删除好友", null, MessageHandler.WHAT_TOAST);
			// After a delete the profile is fetched again, so is_friend and the button label
			// update.
			openUrl();
			return;
		}
		user = JsonFormat.formatJson(result, new String[]{"userid", "nickname", "photo", "signature", "is_friend"});
		setText(R.id.tv_nickname, user.get("nickname"));
		setText(R.id.tv_msg, user.get("signature"));
		setText(R.id.tv_action2, isFriend() ? "删除好友" : "加为好友");
		UltimateImageLoaderHelper.loadImage(user.get("photo"), (ImageView) findViewById(R.id.iv_portrait), UltimateImageLoaderHelper.THUMBNAIL.T_300);
	}

	private boolean isFriend() {
		// Only the string "1" means friend; a missing value becomes "null" and counts as not a
		// friend.
		return "1".equals(String.valueOf(user.get("is_friend")));
	}

	@Override
	public void onClick(View v) {
		if (user == null) {
			return;
		}
		if (v.getId() == R.id.tv_action) {
			// The chat receiver is the user's userid, with the nickname as the title.
			startActivity(ChatActivity.class, new String[]{ChatActivity.TITLE, ChatActivity.CHAT_TYPE, ChatActivity.RECEIVER, ChatActivity.RECEIVER_PHOTO},
					new Object[]{user.get("nickname"), ChatActivity.CHATTYPE_SINGLE, user.get("userid"), user.get("photo")}, false);
		} else if (isFriend()) {
			openUrl(Cons.URL.BASE + "/sns/hxfriendTwo/delFriend", new RequestParams(new String[]{"sess_id", "friendid"},
					new String[]{getSessId(), user.get("userid").toString()}), DELETE);
		} else {
			// Adding goes through the search screen with the same s_mobile, which looks the user
			// up again.
			replaceFragment(new ChatAddNewFriendFrag().setArgument(new String[]{"s_mobile"},
					new Object[]{getArgument(new String[]{"s_mobile"}).get("s_mobile")}), true);
		}
	}

	@Override
	public void onRightClickListener() {
		if (user != null) {
			replaceFragment(new DynamicFrag().setArgument(new String[]{"s_user_id", "s_nickname"},
					new Object[]{user.get("userid"), user.get("nickname")}), true);
		}
	}
}
