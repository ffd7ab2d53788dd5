package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's photo_feed rows.
 */
public class PhotoFeedUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("photo_feed").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.photo_feed";
}
