package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris of the user_exhibitor_mapping rows that tie staff users to exhibitor items.
 */
public class StaffUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("user_exhibitor_mapping").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user_exhibitor_mapping";

	/**
	 * user_exhibitor_mapping/item/&lt;id&gt;/users: the staff users of an exhibitor item.
	 */
	public static Uri forExhibitor(String exhibitorId) {
		return CONTENT_URI.buildUpon().appendPath("item").appendPath(exhibitorId).appendPath("users").build();
	}
}
