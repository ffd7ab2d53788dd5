package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's items rows (sessions, exhibitors, offers and other list
 * entries).
 */
public class OfferUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("item").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.item";

	/**
	 * item/&lt;id&gt;: the item with that id.
	 */
	public static Uri buildItemUri(String itemId) {
		return CONTENT_URI.buildUpon().appendPath(itemId).build();
	}

	/**
	 * item/exhibitor/&lt;id&gt;: the exhibitor item with its booth.
	 */
	public static Uri forExhibitor(String exhibitorId) {
		return CONTENT_URI.buildUpon().appendPath("exhibitor").appendPath(exhibitorId).build();
	}
}
