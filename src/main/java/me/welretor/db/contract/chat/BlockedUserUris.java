/*
 * Both constants are built once, when the class loads, from DDProvider's base uri, with
 * channel_blocked_user as the one added path segment.
 */
package me.welretor.db.contract.chat;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's channel_blocked_user rows.
 */
public class BlockedUserUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("channel_blocked_user").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.channel_blocked_user";
}
