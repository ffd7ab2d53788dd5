/*
 * Holds the notification uris: the table under DDProvider's base uri, its count sub-uri, and the
 * list MIME type for them.
 */
package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

public class NotificationUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("notification").build();
	/**
	 * notification/count: the number of notifications not hidden.
	 */
	public static final Uri COUNT_URI = CONTENT_URI.buildUpon().appendPath("count").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.notification";
}
