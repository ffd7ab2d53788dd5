package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris of the poll rows and the three poll queries DDProvider runs for them. Every query orders
 * running polls first, then upcoming, then ended ones.
 */
public class PollUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("poll").build();
	/**
	 * poll/global: the polls not tied to an item.
	 */
	public static final Uri GLOBAL_URI = CONTENT_URI.buildUpon().appendPath("global").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.poll";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.poll";

	// Dates are epoch milliseconds; strftime('%s') with the last three characters of
	// strftime('%f') gives the current time in the same unit.
	private static final String ORDER = " ORDER BY CASE WHEN poll_end_date < strftime('%s','now') || substr(strftime('%f','now'),4) THEN 3"
			+ " WHEN poll_start_date > strftime('%s','now') || substr(strftime('%f','now'),4) THEN 2 ELSE 1 END,"
			+ " poll_start_date ASC, poll_name COLLATE NOCASE, poll_name DESC";

	/**
	 * poll/&lt;id&gt;: the poll with that poll_id.
	 */
	public static Uri forPoll(String pollId) {
		return CONTENT_URI.buildUpon().appendPath(pollId).build();
	}

	/**
	 * poll/item/&lt;id&gt;: the polls of that item.
	 */
	public static Uri forItem(String itemId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(itemId).build();
	}

	/**
	 * One bind argument: the poll id.
	 */
	public static String buildPollQuery(String columns) {
		return "SELECT DISTINCT " + columns + " FROM poll WHERE poll_id = ?" + ORDER;
	}

	/**
	 * One bind argument: the item id.
	 */
	public static String buildItemPollsQuery(String columns) {
		return "SELECT DISTINCT " + columns + " FROM poll WHERE poll_item_id = ?" + ORDER;
	}

	public static String buildGlobalPollsQuery(String columns) {
		return "SELECT DISTINCT " + columns + " FROM poll WHERE poll_item_id IS NULL OR poll_item_id = ''" + ORDER;
	}
}
