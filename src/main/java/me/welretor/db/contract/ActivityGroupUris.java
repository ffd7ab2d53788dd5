/*
 * Constants only: the activity_group address under the provider's base Uri, and its MIME types.
 */
package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's activity_group rows.
 */
public class ActivityGroupUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("activity_group").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.activity_group";
	/**
	 * The item type marks one row; the dir type marks a set.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.activity_group";
}
