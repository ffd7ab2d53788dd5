package me.welretor.db.contract;

/**
 * Uris and MIME types of DDProvider's photo_feed rows.
 */
public class PhotoFeedUris {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.photo_feed";
}
