/*
 * Holds the single chat-SDK helper. The constructor registers the instance, and onInit must run
 * before the notifier, login storage or logout can be used. It stores the chat user name and
 * password in the "hx_info" preferences. logout clears those preferences and the notification
 * before logging out of the SDK. Subclasses override hasForegroundActivities to control whether
 * HXNotifier posts notifications.
 */
package com.solmeza.mfqq.hx;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 环信SDK的初始化、登录登出和通知的入口（单例，由Application在启动时创建并初始化）
 */
public class HXSDKHelper {
	private static final String PREF_NAME = "hx_info", PREF_USER_NAME = "username", PREF_PASSWORD = "pwd";
	/**
	 * Set by the constructor, so the last instance built wins; null before any instance exists.
	 */
	private static HXSDKHelper me;

	protected Context appContext;
	private HXNotifier notifier;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		// The application context is kept, so no activity is held for the helper's lifetime.
		appContext = context.getApplicationContext();
		EMChat.getInstance().init(appContext);
		// Null until onInit, so getNotifier and logout need onInit first.
		notifier = new HXNotifier(appContext);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * 界面是否在前台（前台时新消息只震动不弹通知）
	 */
	protected boolean hasForegroundActivities() {
		// The base version always reports no foreground, so every message becomes a notification.
		return false;
	}

	/**
	 * 以服务端用户id登录环信，用户id同时作为环信密码
	 */
	public void login(String hxId, EMCallBack callback) {
		EMChatManager.getInstance().login(hxId, hxId, callback);
	}

	public void logout(EMCallBack callback) {
		// Clears the stored name and password and resets the notification before the SDK logout.
		appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().clear().apply();
		notifier.reset();
		EMChatManager.getInstance().logout(callback);
	}

	public void setHXId(String hxId) {
		appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_USER_NAME, hxId).apply();
	}

	public void setPassword(String password) {
		appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(PREF_PASSWORD, password).apply();
	}
}
