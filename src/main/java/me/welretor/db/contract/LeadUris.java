/*
 * Builds the content uris of DDProvider's lead rows, the whole table or one lead by lead_id, with
 * their list and single-row MIME types.
 */
package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

public class LeadUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("lead").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.lead";
	/**
	 * Single-row type, beside the list type above.
	 */
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.lead";

	/**
	 * lead/&lt;id&gt;: the lead with that lead_id.
	 */
	public static Uri buildLeadUri(String leadId) {
		return CONTENT_URI.buildUpon().appendPath(leadId).build();
	}
}
