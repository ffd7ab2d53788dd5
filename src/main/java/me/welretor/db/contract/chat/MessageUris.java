/*
 * Builds chat message uris: CONTENT_URI appends message to DDProvider's base uri, and CHANNEL_URI
 * appends channel to that, giving message/channel.
 */
package me.welretor.db.contract.chat;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

public class MessageUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("message").build();
	/**
	 * message/channel: the latest message of each room.
	 */
	public static final Uri CHANNEL_URI = CONTENT_URI.buildUpon().appendPath("channel").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.message";
}
