/*
 * DDProvider's booth address, its set and single-row MIME types, and the Uri for one booth by id.
 */
package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

public class BoothUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("booth").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.booth";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.booth";

	/**
	 * booth/&lt;id&gt;: the rows of the booth with that booth_id.
	 */
	public static Uri buildBoothUri(String boothId) {
		// Id "B7" appends B7 to the content Uri, encoded as one segment.
		return CONTENT_URI.buildUpon().appendPath(boothId).build();
	}
}
