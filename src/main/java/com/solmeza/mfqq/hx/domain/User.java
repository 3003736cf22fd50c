/*
 * Mutable contact bean holding a username, a nick and an unread message count; UserDao writes the
 * first two of these to the contact table.
 */
package com.solmeza.mfqq.hx.domain;

/**
 * 联系人
 */
public class User {
	private String username;
	private String nick;
	private int unreadMsgCount;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
