/*
 * Reads and writes rows of the invite-message table through the shared DbOpenHelper. Rows are
 * keyed by sender and optional group id, and status is stored as the enum's ordinal.
 */
package com.solmeza.mfqq.hx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solmeza.mfqq.hx.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请消息表
 */
public class InviteMessageDao {
	private final DbOpenHelper dbHelper;

	public InviteMessageDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 所有邀请消息，新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		List<InviteMessage> msgs = new ArrayList<>();
		// Sorted by save time, newest first.
		Cursor cursor = dbHelper.getReadableDatabase().query(DbOpenHelper.MESSAGE_TABLE, null, null, null, null, null, DbOpenHelper.COLUMN_TIME + " DESC");
		try {
			while (cursor.moveToNext()) {
				msgs.add(new InviteMessage(
						cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_FROM)),
						cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_ID)),
						cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_GROUP_NAME)),
						cursor.getString(cursor.getColumnIndex(DbOpenHelper.COLUMN_REASON)),
						InviteMessage.InviteMesageStatus.values()[cursor.getInt(cursor.getColumnIndex(DbOpenHelper.COLUMN_STATUS))]));
			}
		} finally {
			// The cursor is closed even when reading a row throws.
			cursor.close();
		}
		return msgs;
	}

	/**
	 * 保存收到的邀请消息
	 */
	public void saveMessage(InviteMessage msg) {
		ContentValues values = new ContentValues();
		values.put(DbOpenHelper.COLUMN_FROM, msg.getFrom());
		values.put(DbOpenHelper.COLUMN_GROUP_ID, msg.getGroupId());
		values.put(DbOpenHelper.COLUMN_GROUP_NAME, msg.getGroupName());
		values.put(DbOpenHelper.COLUMN_REASON, msg.getReason());
		values.put(DbOpenHelper.COLUMN_STATUS, msg.getStatus().ordinal());
		// The time of saving, not of the invitation.
		values.put(DbOpenHelper.COLUMN_TIME, System.currentTimeMillis());
		dbHelper.getWritableDatabase().insert(DbOpenHelper.MESSAGE_TABLE, null, values);
	}

	/**
	 * 处理过申请后更新它的状态
	 */
	public void updateStatus(InviteMessage msg, InviteMessage.InviteMesageStatus status) {
		ContentValues values = new ContentValues();
		values.put(DbOpenHelper.COLUMN_STATUS, status.ordinal());
		// A null group id needs IS NULL, because "= ?" never matches NULL in SQL. Every row from
		// that sender with a matching group id is updated.
		if (msg.getGroupId() == null) {
			dbHelper.getWritableDatabase().update(DbOpenHelper.MESSAGE_TABLE, values,
					DbOpenHelper.COLUMN_FROM + " = ? AND " + DbOpenHelper.COLUMN_GROUP_ID + " IS NULL", new String[]{msg.getFrom()});
		} else {
			dbHelper.getWritableDatabase().update(DbOpenHelper.MESSAGE_TABLE, values,
					DbOpenHelper.COLUMN_FROM + " = ? AND " + DbOpenHelper.COLUMN_GROUP_ID + " = ?", new String[]{msg.getFrom(), msg.getGroupId()});
		}
	}

	public void deleteMessage(String from) {
		// Removes every row from the sender, both personal and group invitations.
		dbHelper.getWritableDatabase().delete(DbOpenHelper.MESSAGE_TABLE, DbOpenHelper.COLUMN_FROM + " = ?", new String[]{from});
	}
}
