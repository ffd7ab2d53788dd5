package me.welretor.db.contract;

import android.database.DatabaseUtils;
import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris of the hashtag rows and the two hashtag queries DDProvider runs for them.
 */
public class HashtagUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("hashtag").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.hashtag";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.hashtag";

	/**
	 * hashtag/search/&lt;pattern&gt;: hashtags starting with filter. The last segment is the LIKE
	 * pattern (filter followed by %), so an empty filter still gives a segment and matches all.
	 */
	public static Uri forQuery(String filter) {
		return CONTENT_URI.buildUpon().appendPath("search").appendPath(filter + "%").build();
	}

	/**
	 * One bind argument: the hashtag name.
	 */
	public static String buildHashtagQuery(String columns) {
		return "SELECT DISTINCT " + columns + " FROM hashtag WHERE name = ?";
	}

	/**
	 * DDProvider passes no bind arguments here, so the pattern is written as an escaped SQL
	 * string literal. Most used first.
	 */
	public static String buildSearchQuery(String columns, String pattern) {
		return "SELECT DISTINCT " + columns + " FROM hashtag WHERE name LIKE " + DatabaseUtils.sqlEscapeString(pattern)
				+ " ORDER BY usage_count DESC, name COLLATE NOCASE";
	}
}
