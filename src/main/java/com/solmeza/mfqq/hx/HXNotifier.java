/*
 * Turns an incoming message into an alert. While the helper reports foreground activities it only
 * vibrates for 300 ms; otherwise it counts the message and posts a single notification that opens
 * a one-to-one chat with the sender. reset clears the count and the notification.
 */
package com.solmeza.mfqq.hx;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.solmeza.mfqq.hx.activity.ChatActivity;
import com.solmeza.mfqq.hx.util.CommonUtils;

/**
 * 新消息提醒：界面在前台时震动，否则在通知栏显示，点击进入与发送者的聊天
 */
public class HXNotifier {
	/**
	 * Every notification uses this one id, so each new message replaces the last while the count
	 * keeps adding up.
	 */
	private static final int NOTIFY_ID = 0x0365;
	private static final String CHANNEL_ID = "hx_message";

	private final Context appContext;
	private final NotificationManager notificationManager;
	private int notifyCount;

	HXNotifier(Context appContext) {
		this.appContext = appContext;
		notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android 8 and later, a notification must name an existing channel.
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * 清除通知栏的新消息提醒
	 */
	public synchronized void reset() {
		// Restarts the count, so the next notification shows 1.
		notifyCount = 0;
		notificationManager.cancel(NOTIFY_ID);
	}

	public synchronized void onNewMsg(EMMessage message) {
		// Foreground case: vibrate only, with no notification and no change to the count.
		if (HXSDKHelper.getInstance().hasForegroundActivities()) {
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(300);
			}
			return;
		}
		notifyCount++;
		Intent intent = new Intent(appContext, ChatActivity.class)
				.putExtra(ChatActivity.TITLE, message.getFrom())
				.putExtra(ChatActivity.CHAT_TYPE, ChatActivity.CHATTYPE_SINGLE)
				.putExtra(ChatActivity.RECEIVER, message.getFrom())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The same request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so a tap opens the chat with the most recent sender.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CHANNEL_ID)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setContentTitle(message.getFrom())
				.setContentText(CommonUtils.getMessageDigest(message, appContext))
				.setNumber(notifyCount)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}
}
