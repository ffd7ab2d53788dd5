package me.welretor.db.contract;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import me.welretor.db.dao.DDProvider;

/**
 * Uris of the user rows (attendees).
 */
public class UserUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("user").build();
	/**
	 * user/mention: inserts ignore users already stored; queries take the filter and exclude
	 * query parameters that forQuery sets.
	 */
	public static final Uri MENTION_URI = CONTENT_URI.buildUpon().appendPath("mention").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.user";

	/**
	 * user/&lt;id&gt;: the user with that user_id.
	 */
	public static Uri buildUserUri(String userId) {
		return CONTENT_URI.buildUpon().appendPath(userId).build();
	}

	/**
	 * Users whose first, last or full name starts with filter, leaving out the given user ids.
	 */
	public static Uri forQuery(String filter, List<String> excludedUserIds) {
		return MENTION_URI.buildUpon()
				.appendQueryParameter("filter", filter)
				.appendQueryParameter("exclude", TextUtils.join(",", excludedUserIds))
				.build();
	}
}
