package me.welretor.db.contract.chat;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's room rows.
 */
public class RoomUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("room").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.room";
}
