package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the badges table for DDProvider.
 */
public class BadgeDao {

	/**
	 * badge/&lt;badgeId&gt;, narrowed by the caller's selection, whose arguments follow the id.
	 */
	public Cursor queryBadge(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
							 SQLiteDatabase db) {
		String[] args = { uri.getLastPathSegment() };
		if (selectionArgs != null) {
			args = ItemDao.append(args, selectionArgs);
		}
		return db.query("badges", projection, ItemDao.andSelection("badge_id = ?", selection), args, null, null,
				sortOrder);
	}

	/**
	 * badge, narrowed by the caller's selection.
	 */
	public Cursor queryBadges(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
							  SQLiteDatabase db) {
		return db.query("badges", projection, selection, selectionArgs, null, null, sortOrder);
	}
}
