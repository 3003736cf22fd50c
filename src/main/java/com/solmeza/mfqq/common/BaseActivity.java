/*
 * Base activity for the app's screens: on each resume it notifies TCAgent and resets the
 * HXSDKHelper notifier, and on each pause it notifies TCAgent.
 */
package com.solmeza.mfqq.common;

import com.bellebex.ultimatefram.ui.UltimateActivity;
import com.tendcloud.tenddata.TCAgent;
import com.solmeza.mfqq.hx.HXSDKHelper;

public abstract class BaseActivity extends UltimateActivity {

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		HXSDKHelper.getInstance().getNotifier().reset();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}
}
