package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Follow relations. A connection row says connection_user_id follows following_user_id.
 */
public class ConnectionDao {

	private final SQLiteDatabase db;

	public ConnectionDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * user/followed_by/&lt;userId&gt;: the users who follow that user.
	 */
	public Cursor queryFollowedBy(Uri uri, String[] projection, String sortOrder) {
		return db.query(true, "user INNER JOIN connection ON user.user_id = connection.connection_user_id", projection,
				"connection.following_user_id = ?", new String[]{ uri.getLastPathSegment() }, null, null, sortOrder,
				null);
	}

	/**
	 * user/following/&lt;userId&gt;: the users that user follows.
	 */
	public Cursor queryFollowing(Uri uri, String[] projection, String sortOrder) {
		return db.query(true, "user INNER JOIN connection ON user.user_id = connection.following_user_id", projection,
				"connection.connection_user_id = ?", new String[]{ uri.getLastPathSegment() }, null, null, sortOrder,
				null);
	}
}
