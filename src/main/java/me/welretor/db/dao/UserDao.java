/*
 * Builds attendee queries over the user table from uri path segments and query parameters, joining
 * user_group or user_exhibitor_mapping where membership matters. A comma separated id segment gets
 * one placeholder per id through ItemDao. Search terms become contains or prefix patterns bound as
 * arguments. The argument array must follow the order of the placeholders in the where clause.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the user table (attendees) for DDProvider.
 */
public class UserDao {

	/**
	 * Four placeholders: first name, last name, the full name joined with a space so a term like
	 * "ann lee" can match across both, and company.
	 */
	private static final String USER_SEARCH = "(user.first_name LIKE ? OR user.last_name LIKE ?"
			+ " OR (user.first_name || ' ' || user.last_name) LIKE ? OR user.company LIKE ?)";
	/**
	 * Most points first, with ties ordered by last name ignoring case.
	 */
	private static final String LEADERBOARD_ORDER = "user.points DESC, user.last_name COLLATE NOCASE";

	/**
	 * One pattern per placeholder of USER_SEARCH, so the term lee gives four copies of %lee%.
	 */
	private static String[] searchArgs(String term) {
		String like = ItemDao.contains(term);
		return new String[]{ like, like, like, like };
	}

	/**
	 * user
	 */
	public Cursor queryUsers(String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("user", projection, null, null, null, null, sortOrder);
	}

	/**
	 * user/search/&lt;term&gt;: users whose name or company contains the term, narrowed by the
	 * caller's selection, whose arguments follow the term's.
	 */
	public Cursor searchUsers(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,
							  SQLiteDatabase db) {
		// The search arguments go first because andSelection puts USER_SEARCH before the caller's
		// selection. A null selectionArgs leaves just the four patterns.
		String[] args = searchArgs(uri.getLastPathSegment());
		if (selectionArgs != null) {
			args = ItemDao.append(args, selectionArgs);
		}
		return db.query(true, "user", projection, ItemDao.andSelection(USER_SEARCH, selection), args, null, null,
				sortOrder, null);
	}

	/**
	 * user/&lt;userId&gt;
	 */
	public Cursor queryUser(Uri uri, String[] projection, SQLiteDatabase db) {
		return db.query("user", projection, "user.user_id = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				null);
	}

	/**
	 * user/group/&lt;groupId&gt;: the members of the group.
	 */
	public Cursor queryUsersByGroup(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query(true, "user INNER JOIN user_group ON user.user_id = user_group.user_id", projection,
				"user_group.group_id = ?", new String[]{ uri.getLastPathSegment() }, null, null, sortOrder, null);
	}

	/**
	 * user/ids/&lt;id,id,...&gt;/search/&lt;term&gt;
	 */
	public Cursor searchUsersByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// Segment 2 holds the ids and segment 4 the term. The ids are placed before the search
		// arguments because the IN list comes before USER_SEARCH.
		String[] ids = ItemDao.splitIds(uri.getPathSegments().get(2));
		return db.query(true, "user", projection,
				"user.user_id IN (" + ItemDao.placeholders(ids.length) + ") AND " + USER_SEARCH,
				ItemDao.append(ids, searchArgs(uri.getPathSegments().get(4))), null, null, sortOrder, null);
	}

	/**
	 * user/ids/&lt;id,id,...&gt;
	 */
	public Cursor queryUsersByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String[] ids = ItemDao.splitIds(uri.getLastPathSegment());
		return db.query(true, "user", projection, "user.user_id IN (" + ItemDao.placeholders(ids.length) + ")", ids,
				null, null, sortOrder, null);
	}

	/**
	 * user/mention?filter=..&amp;exclude=id,id: users whose first, last or full name starts with
	 * the filter, leaving out the excluded ids.
	 */
	public Cursor queryMentionableUsers(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String filter = uri.getQueryParameter("filter");
		// A missing filter gives the pattern %, which matches every non-null name. The filter jo
		// gives jo%, a starts-with match rather than the contains match of the searches above.
		String prefix = (filter == null ? "" : filter) + "%";
		String where = "(user.first_name LIKE ? OR user.last_name LIKE ? OR (user.first_name || ' ' || user.last_name) LIKE ?)";
		String[] args = { prefix, prefix, prefix };
		String exclude = uri.getQueryParameter("exclude");
		// The NOT IN clause is added only for a non-empty exclude. For example, exclude=4,9 adds
		// NOT IN (?,?) and appends 4 and 9 after the three name patterns.
		if (!TextUtils.isEmpty(exclude)) {
			String[] excluded = ItemDao.splitIds(exclude);
			where += " AND user.user_id NOT IN (" + ItemDao.placeholders(excluded.length) + ")";
			args = ItemDao.append(args, excluded);
		}
		return db.query(true, "user", projection, where, args, null, null, sortOrder, null);
	}

	/**
	 * user_exhibitor_mapping/item/&lt;itemId&gt;/users: the staff of that exhibitor.
	 */
	public Cursor queryExhibitorUsers(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// Segment 2 is the item id, since the last segment of this uri is the word users.
		return db.query(true, "user INNER JOIN user_exhibitor_mapping ON user.user_id = user_exhibitor_mapping.user_id",
				projection, "user_exhibitor_mapping.item_id = ?", new String[]{ uri.getPathSegments().get(2) }, null,
				null, sortOrder, null);
	}

	/**
	 * user_exhibitor_mapping/item/&lt;itemId&gt;/user_ids: the mapping rows of that exhibitor.
	 */
	public Cursor queryExhibitorUserIds(Uri uri, String[] projection, SQLiteDatabase db) {
		// As above, segment 2 is the item id and the last segment is user_ids.
		return db.query(true, "user_exhibitor_mapping", projection, "item_id = ?",
				new String[]{ uri.getPathSegments().get(2) }, null, null, null, null);
	}

	/**
	 * leaderboard: users with points, and always the signed-in user, most points first unless
	 * sortOrder says otherwise.
	 */
	public Cursor queryLeaderboard(SQLiteDatabase db, String[] projection, String sortOrder, String currentUserId) {
		// The OR keeps the signed-in user in the result even with zero points, while every other
		// row needs points above zero.
		return db.query(true, "user", projection, "user.points > 0 OR user.user_id = ?",
				new String[]{ currentUserId == null ? "" : currentUserId }, null, null,
				TextUtils.isEmpty(sortOrder) ? LEADERBOARD_ORDER : sortOrder, null);
	}

	/**
	 * leaderboard/group/&lt;groupId&gt;: the leaderboard of the group's members.
	 */
	public Cursor queryLeaderboardByGroup(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		// Unlike queryLeaderboard, no user is kept regardless of points, so a member with zero
		// points is left out even when signed in.
		return db.query(true, "user INNER JOIN user_group ON user.user_id = user_group.user_id", projection,
				"user_group.group_id = ? AND user.points > 0", new String[]{ uri.getLastPathSegment() }, null, null,
				TextUtils.isEmpty(sortOrder) ? LEADERBOARD_ORDER : sortOrder, null);
	}
}
