/*
 * Opens the chat database, holding a contacts table and an invite-message table, through one
 * process-wide instance. The column names are package-visible so InviteMessageDao builds its
 * queries from them.
 */
package com.solmeza.mfqq.hx.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 聊天本地库：联系人表、邀请消息表
 */
class DbOpenHelper extends SQLiteOpenHelper {
	/**
	 * COLUMN_USERNAME and COLUMN_FROM are both "username" but belong to different tables.
	 */
	static final String USER_TABLE = "uers", COLUMN_USERNAME = "username", COLUMN_NICK = "nick";
	static final String MESSAGE_TABLE = "new_friends_msgs", COLUMN_ID = "id", COLUMN_FROM = "username",
			COLUMN_GROUP_ID = "groupid", COLUMN_GROUP_NAME = "groupname", COLUMN_REASON = "reason",
			COLUMN_STATUS = "status", COLUMN_TIME = "time";

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		// Version 1; onUpgrade does nothing, so raising the version would not change the schema.
		super(context, "mfqq_hx.db", null, 1);
	}

	/**
	 * Built lazily on the application context; the method is synchronized so concurrent first
	 * calls share one instance.
	 */
	static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + USER_TABLE + " (" + COLUMN_USERNAME + " TEXT PRIMARY KEY, " + COLUMN_NICK + " TEXT)");
		// status holds an InviteMesageStatus ordinal, and time holds milliseconds since the epoch.
		db.execSQL("CREATE TABLE " + MESSAGE_TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_FROM + " TEXT, " + COLUMN_GROUP_ID + " TEXT, " + COLUMN_GROUP_NAME + " TEXT, "
				+ COLUMN_REASON + " TEXT, " + COLUMN_STATUS + " INTEGER, " + COLUMN_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
