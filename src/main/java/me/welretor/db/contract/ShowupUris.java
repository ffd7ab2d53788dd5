package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's showup rows.
 */
public class ShowupUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("showup").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.showup";
}
