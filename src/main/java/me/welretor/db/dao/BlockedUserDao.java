package me.welretor.db.dao;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The users blocked in chat, for DDProvider.
 */
public class BlockedUserDao {

	/**
	 * channel_blocked_user
	 */
	public Cursor queryBlockedUsers(String[] projection, SQLiteDatabase db) {
		return db.query("channel_blocked_user", projection, null, null, null, null, null);
	}
}
