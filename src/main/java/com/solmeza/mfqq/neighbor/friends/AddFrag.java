/*
 * Entry page for adding contacts and groups, where one click handler routes each row to its
 * screen. Phone search, scanning and the group list are swapped in with replaceFragment. The
 * new-friends and group-notice lists start in a new SocialActivity instead.
 */
package com.solmeza.mfqq.neighbor.friends;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.neighbor.SocialActivity;
import com.solmeza.mfqq.R;

/**
 * 添加：按手机号找人、扫一扫、新的朋友、群通知、我的群组
 */
public class AddFrag extends UltimateFragment implements View.OnClickListener {

	@Override
	protected int setContentView() {
		return R.layout.lay_add_friend;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setFlexTitle("添加");
		setOnFlexibleClickListener();
		setOnClick(this, R.id.tv_search, R.id.lin_scan, R.id.lin_new_friends, R.id.lin_group_notify, R.id.lin_groups);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_search:
				// Whitespace is trimmed, so a blank box shows the toast instead of searching.
				String mobile = getTextViewText(R.id.et_search).trim();
				if (isEmpty(mobile)) {
					sendMessage(null, "请输入手机号", null, MessageHandler.WHAT_TOAST);
				} else {
					// The typed number becomes the s_mobile argument that ChatAddNewFriendFrag
					// searches for.
					replaceFragment(new ChatAddNewFriendFrag().setArgument(new String[]{"s_mobile"}, new Object[]{mobile}), true);
				}
				break;
			case R.id.lin_scan:
				replaceFragment(new ScanFrag(), true);
				break;
			case R.id.lin_new_friends:
				// 这两个列表以根页面方式返回（结束所在Activity），所以在新的SocialActivity中打开
				startActivity(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
						new Object[]{"key_ultimate_frag_jump", NewFriendsFrag.class}, false);
				break;
			case R.id.lin_group_notify:
				// Same jump as the new-friends row, with NewGroupFrag passed as
				// ultimate_jump_class.
				startActivity(SocialActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"},
						new Object[]{"key_ultimate_frag_jump", NewGroupFrag.class}, false);
				break;
			case R.id.lin_groups:
				replaceFragment(new ChatGroupListFrag(), true);
				break;
		}
	}
}
