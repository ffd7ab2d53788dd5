package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's item_relationship rows.
 */
public class ItemRelationshipUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("item_relationship").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_relationship";
}
