/*
 * Hosts MessageCenterFrag as its only content, passing IS_FINISH set to true in the fragment
 * arguments when the activity's events are initialised.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;

import com.bellebex.ultimatefram.ui.UltimateFragment;

/**
 * 推送消息打开的消息中心，与个人中心打开MessageCenterFrag的方式相同（返回即关闭）
 */
public class MessageActivity extends OwnActivity {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		Bundle args = new Bundle();
		args.putBoolean(UltimateFragment.IS_FINISH, true);
		startFragment(new MessageCenterFrag(), args);
	}
}
