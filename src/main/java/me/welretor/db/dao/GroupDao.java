package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the attendee groups (table group_app) for DDProvider.
 */
public class GroupDao {

	/**
	 * The group the app fills with the user's matches.
	 */
	public static final String YOUR_MATCHES_GROUP_ID = "your_matches";

	/**
	 * group
	 */
	public Cursor queryGroups(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("group_app", projection, null, null, null, null, sortOrder);
	}

	/**
	 * group/no_your_matches: every group but the matches group.
	 */
	public Cursor queryGroupsWithoutYourMatches(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("group_app", projection, "group_id <> ?", new String[]{ YOUR_MATCHES_GROUP_ID }, null, null,
				sortOrder);
	}

	/**
	 * group/not_hardcoded: the groups that come from the event, not from the app.
	 */
	public Cursor queryNotHardcodedGroups(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("group_app", projection, "group_is_hardcoded = 0", null, null, null, sortOrder);
	}

	/**
	 * group/user/&lt;userId&gt;: the groups the user belongs to.
	 */
	public Cursor queryGroupsByUser(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "group_app INNER JOIN user_group ON group_app.group_id = user_group.group_id", projection,
				"user_group.user_id = ?", new String[]{ uri.getLastPathSegment() }, null, null, sortOrder, null);
	}
}
