package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Chat room queries for DDProvider.
 */
public class RoomDao {

	/**
	 * room_type of the rooms that are topic channels.
	 */
	public static final String TOPIC_CHANNEL_TYPE = "topic";

	private static final String ROOM_USERS = "room_user LEFT OUTER JOIN user ON user.user_id = room_user.user_id";
	private static final String UNREAD_TOPIC = "room.room_type = '" + TOPIC_CHANNEL_TYPE + "' AND room.room_unread_count > 0";

	/**
	 * room_user: every room membership with the member's user columns.
	 */
	public Cursor queryRoomUsers(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, ROOM_USERS, projection, null, null, null, null, sortOrder, null);
	}

	/**
	 * room/type/&lt;type&gt;
	 */
	public Cursor queryRoomsByType(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("room", projection, "room.room_type = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				sortOrder);
	}

	/**
	 * room/topic_channel_unread_message/room_id/&lt;roomId&gt;: the room, if it is a topic channel
	 * with unread messages.
	 */
	public Cursor queryUnreadTopicChannelMessagesByRoom(Uri uri, SQLiteDatabase db, String[] projection) {
		return db.query("room", projection, UNREAD_TOPIC + " AND room.room_id = ?",
				new String[]{ uri.getLastPathSegment() }, null, null, null);
	}

	/**
	 * room/&lt;roomId&gt;
	 */
	public Cursor queryRoom(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("room", projection, "room.room_id = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				sortOrder);
	}

	/**
	 * room_user/room_id/&lt;roomId&gt;: the room's members with their user columns.
	 */
	public Cursor queryRoomUsersByRoom(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, ROOM_USERS, projection, "room_user.room_id = ?", new String[]{ uri.getLastPathSegment() },
				null, null, sortOrder, null);
	}

	/**
	 * room/topic_channel_unread_message: the topic channels with unread messages.
	 */
	public Cursor queryUnreadTopicChannelMessages(SQLiteDatabase db, String[] projection) {
		return db.query("room", projection, UNREAD_TOPIC, null, null, null, null);
	}

	/**
	 * session_channel_room/item/&lt;itemId&gt;: the chat room of a session.
	 */
	public Cursor querySessionChannelRoom(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query(true, "room INNER JOIN session_channel ON room.room_id = session_channel.room_id", projection,
				"session_channel.item_id = ?", new String[]{ uri.getLastPathSegment() }, null, null, null, null);
	}
}
