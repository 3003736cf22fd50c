/*
 * Writes a contact's username and nick into the user table, using the helper obtained once in the
 * constructor to get a writable database on each save.
 */
package com.solmeza.mfqq.hx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solmeza.mfqq.hx.domain.User;

/**
 * 联系人表
 */
public class UserDao {
	private final DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public void saveContact(User user) {
		ContentValues values = new ContentValues();
		values.put(DbOpenHelper.COLUMN_USERNAME, user.getUsername());
		values.put(DbOpenHelper.COLUMN_NICK, user.getNick());
		// CONFLICT_REPLACE makes a row that clashes with an existing one on a unique key replace
		// it, instead of making the insert fail.
		dbHelper.getWritableDatabase().insertWithOnConflict(DbOpenHelper.USER_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
