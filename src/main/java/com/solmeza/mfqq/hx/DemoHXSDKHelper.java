/*
 * Extends HXSDKHelper: onInit also subscribes to new and offline message events and to contact
 * events. Chat activities register with pushActivity and popActivity, and that list is what
 * hasForegroundActivities reports. While no activity is registered, incoming messages go to the
 * notifier one by one. Contact invitations are saved to the invite table.
 */
package com.solmeza.mfqq.hx;

import android.app.Activity;
import android.content.Context;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.solmeza.mfqq.hx.db.InviteMessageDao;
import com.solmeza.mfqq.hx.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录前台的聊天界面；没有聊天界面在前台时，由这里接收新消息并发通知；收到的好友邀请存入邀请消息表
 */
public class DemoHXSDKHelper extends HXSDKHelper implements EMEventListener, EMContactListener {
	/**
	 * Newest first, and never holds duplicates; all access is synchronized on this helper.
	 */
	private final List<Activity> activityList = new ArrayList<>();

	@Override
	public synchronized void onInit(Context context) {
		super.onInit(context);
		// Only new-message and offline-message events reach onEvent.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
		EMContactManager.getInstance().setContactListener(this);
	}

	@Override
	public void onContactInvited(String username, String reason) {
		// Saved with null group id and name and status BEINVITEED; the DAO adds the time.
		new InviteMessageDao(appContext).saveMessage(new InviteMessage(username, null, null, reason, InviteMessage.InviteMesageStatus.BEINVITEED));
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// While an activity is registered, this method does nothing, and the registered activity
		// handles the message.
		if (!hasForegroundActivities()) {
			if (event.getEvent() == EMNotifierEvent.Event.EventOfflineMessage) {
				@SuppressWarnings("unchecked")
				List<EMMessage> messages = (List<EMMessage>) event.getData();
				for (EMMessage message : messages) {
					getNotifier().onNewMsg(message);
				}
			} else {
				getNotifier().onNewMsg((EMMessage) event.getData());
			}
		}
	}

	@Override
	protected synchronized boolean hasForegroundActivities() {
		// Overrides the base version, which always returns false, so HXNotifier sees the
		// registered activities.
		return !activityList.isEmpty();
	}

	public synchronized void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			// An activity has to call popActivity when it leaves; otherwise the list stays
			// non-empty and messages keep going without notifications.
			activityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		activityList.remove(activity);
	}
}
