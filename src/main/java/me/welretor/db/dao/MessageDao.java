package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Chat message queries for DDProvider. Messages from blocked users are left out of every query.
 */
public class MessageDao {

	private static final String WITH_SENDER = "message LEFT OUTER JOIN user ON user.user_id = message.sender_user_id";
	private static final String NOT_BLOCKED = "(message.sender_user_id IS NULL OR message.sender_user_id NOT IN"
			+ " (SELECT user_id FROM channel_blocked_user WHERE user_id IS NOT NULL))";
	private static final String MESSAGE_ORDER = "message.message_index ASC";

	/**
	 * message/room_id/&lt;roomId&gt;/message_index/&lt;index&gt;: the room's messages from that index on.
	 */
	public Cursor queryMessagesByIndex(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, WITH_SENDER, projection,
				"message.room_id = ? AND message.message_index >= ? AND " + NOT_BLOCKED,
				new String[]{ uri.getPathSegments().get(2), uri.getPathSegments().get(4) }, null, null,
				TextUtils.isEmpty(sortOrder) ? MESSAGE_ORDER : sortOrder, null);
	}

	/**
	 * Mode 0, message/search[?query=term]: messages whose text contains the term, or all messages
	 * without one. Mode 1, message/channel: the latest message of each room, with the room's
	 * columns.
	 */
	public Cursor queryMessagesByMode(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db, int mode) {
		if (mode == 1) {
			String latest = "message.message_index = (SELECT max(m.message_index) FROM message m"
					+ " WHERE m.room_id = message.room_id AND (m.sender_user_id IS NULL OR m.sender_user_id NOT IN"
					+ " (SELECT user_id FROM channel_blocked_user WHERE user_id IS NOT NULL)))";
			return db.query(true, "room INNER JOIN message ON message.room_id = room.room_id"
					+ " LEFT OUTER JOIN user ON user.user_id = message.sender_user_id", projection,
					latest, null, null, null, TextUtils.isEmpty(sortOrder) ? "message.message_created_at DESC" : sortOrder,
					null);
		}
		String term = uri.getQueryParameter("query");
		if (TextUtils.isEmpty(term)) {
			return db.query(true, WITH_SENDER, projection, NOT_BLOCKED, null, null, null, sortOrder, null);
		}
		return db.query(true, WITH_SENDER, projection, "message.message_text LIKE ? AND " + NOT_BLOCKED,
				new String[]{ ItemDao.contains(term) }, null, null, sortOrder, null);
	}

	/**
	 * message/latest/room_id/&lt;roomId&gt;: the room's newest message.
	 */
	public Cursor queryLatestMessage(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(false, WITH_SENDER, projection, "message.room_id = ? AND " + NOT_BLOCKED,
				new String[]{ uri.getLastPathSegment() }, null, null, "message.message_index DESC", "1");
	}
}
