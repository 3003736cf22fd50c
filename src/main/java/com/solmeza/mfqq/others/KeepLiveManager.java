/*
 * Lazily built singleton that keeps the first context it is given and an intent for CallActivity,
 * then launches that activity in a new task when asked.
 */
package com.solmeza.mfqq.others;

import android.content.Context;
import android.content.Intent;

/**
 * 管理保活Activity
 */
public class KeepLiveManager {
	@SuppressWarnings("static-access")
	private static KeepLiveManager keepLiveManager;
	@SuppressWarnings("static-access")
	private static Context context1;
	@SuppressWarnings("static-access")
	private static Intent intent;

	public static KeepLiveManager getInstance(Context context) {
		// Later calls ignore their context argument; the intent and context from the first call
		// stay in place.
		if (keepLiveManager == null) {
			keepLiveManager = new KeepLiveManager();
			intent = new Intent(context, CallActivity.class);
			context1 = context;
		}
		return keepLiveManager;
	}

	public void startKeepLiveActivity() {
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context1.startActivity(intent);
	}

	public void stopKeepLiveActivity() {
	}

}
