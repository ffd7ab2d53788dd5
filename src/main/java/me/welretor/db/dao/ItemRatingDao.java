package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the item_ratings table for DDProvider.
 */
public class ItemRatingDao {

	/**
	 * item_ratings: every rating.
	 */
	public Cursor queryRatings(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("item_ratings", projection, null, null, null, null, sortOrder);
	}

	/**
	 * item_ratings/item/&lt;itemId&gt;: the ratings of that item.
	 */
	public Cursor queryRatingsByItem(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("item_ratings", projection, "item_id = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				sortOrder);
	}
}
