package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's item_ratings rows.
 */
public class ItemRatingUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("item_ratings").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_rating";
}
