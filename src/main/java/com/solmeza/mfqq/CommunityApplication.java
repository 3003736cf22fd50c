/*
 * Application start-up. init records the static instance, picks the server base URL (a saved
 * preference first, then manifest meta-data), starts TCAgent and the chat helper, and sets the
 * framework's entry activity and single-fragment classes. It also keeps the in-memory chat contact
 * map, and passes user name, password and logout on to HXSDKHelper.
 */
package com.solmeza.mfqq;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.UltimateOptions;
import com.easemob.EMCallBack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.hx.DemoHXSDKHelper;
import com.solmeza.mfqq.hx.HXSDKHelper;
import com.solmeza.mfqq.hx.domain.User;
import com.solmeza.mfqq.loginRegister.LoginActivity;
import com.solmeza.mfqq.personal_center.MyZoneFrag;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

public class CommunityApplication extends UltimateApplication {
	/**
	 * Null until init has run.
	 */
	private static CommunityApplication instance;
	private Map<String, User> contactList;

	public static CommunityApplication getInstance() {
		return instance;
	}

	@Override
	protected void init() {
		instance = this;
		// 与WelcomeActivity相同：先取保存的服务器地址，为空时用清单中的配置
		Cons.URL.BASE = getSharedPreferences("Base_url", MODE_PRIVATE).getString("base_url", "");
		// A missing key reads as "" through the default, so both a missing and an empty saved URL
		// fall back to the manifest value.
		if (Cons.URL.BASE.equals("")) {
			Cons.URL.BASE = UltimateService.getStringMateData(this, "base_url");
		}
		TCAgent.init(this);
		// Constructing the helper registers it as HXSDKHelper.getInstance(), so setUserName,
		// setPassword and logout work only after init.
		new DemoHXSDKHelper().onInit(this);
		// code 201（未登录）回到登录页；code 600（未选择景区）打开景区选择
		UltimateOptions.entryActClass = LoginActivity.class;
		UltimateOptions.singleFragClass = MyZoneFrag.class;
	}

	@Override
	protected void buildImageOptions(DisplayImageOptions.Builder builder) {
		// UltimateApplication的默认显示配置即可
	}

	@Override
	protected void buildImageConfig(ImageLoaderConfiguration.Builder builder) {
		// UltimateApplication的默认加载配置即可
	}

	public void setUserName(String username) {
		HXSDKHelper.getInstance().setHXId(username);
	}

	public void setPassword(String password) {
		HXSDKHelper.getInstance().setPassword(password);
	}

	/**
	 * 内存中的联系人，总是含有"新的朋友"和"群通知"两个条目
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			// Created lazily, including after logout sets the map to null.
			contactList = new HashMap<>();
		}
		// The two default entries are put back on every call, so a map passed to setContactList,
		// or one with an entry removed, gets them again.
		addDefaultContact(Cons.HX_Constant.NEW_FRIENDS_USERNAME, R.string.text_new_friends);
		addDefaultContact(Cons.HX_Constant.GROUP_USERNAME, R.string.text_group_notify);
		return contactList;
	}

	private void addDefaultContact(String username, int nickRes) {
		// An existing entry keeps its own nick.
		if (!contactList.containsKey(username)) {
			User user = new User();
			user.setUsername(username);
			user.setNick(getString(nickRes));
			contactList.put(username, user);
		}
	}

	public void setContactList(Map<String, User> contactList) {
		// Replaces the whole map; a null here makes the next getContactList start a new one.
		this.contactList = contactList;
	}

	/**
	 * 退出环信登录并清除联系人
	 */
	public void logout(EMCallBack callback) {
		// Cleared first, so the next getContactList holds only the two default entries.
		contactList = null;
		HXSDKHelper.getInstance().logout(callback);
	}
}
