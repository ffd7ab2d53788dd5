/*
 * Where DDProvider's beacon message rows live, their set and single-row MIME types, and the Uri of
 * one message by id.
 */
package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

public class BeaconMessageUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("beacon_messages").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.beacon_message";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.beacon_message";

	/**
	 * beacon_messages/&lt;id&gt;: the message with that beacon_message_id.
	 */
	public static Uri buildBeaconMessageUri(String beaconMessageId) {
		// Id "42" appends the segment 42; appendPath encodes characters such as "/".
		return CONTENT_URI.buildUpon().appendPath(beaconMessageId).build();
	}
}
