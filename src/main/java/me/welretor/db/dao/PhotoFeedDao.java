package me.welretor.db.dao;

import android.database.Cursor;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The photo feed, with each photo's poster, for DDProvider.
 */
public class PhotoFeedDao {

	/**
	 * photo_feed, newest first unless sortOrder says otherwise.
	 */
	public Cursor queryPhotoFeed(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "photo_feed LEFT OUTER JOIN user ON user.user_id = photo_feed.photo_feed_user_id",
				projection, null, null, null, null,
				TextUtils.isEmpty(sortOrder) ? "photo_feed.photo_created_at DESC" : sortOrder, null);
	}
}
