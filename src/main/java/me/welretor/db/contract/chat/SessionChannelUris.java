package me.welretor.db.contract.chat;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's session_channel_room rows.
 */
public class SessionChannelUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("session_channel_room").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.session_channel";
}
