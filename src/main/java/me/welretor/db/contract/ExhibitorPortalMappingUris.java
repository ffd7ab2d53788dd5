/*
 * Constants only: the exhibitor_portal_mapping address, one segment under the provider's base Uri.
 */
package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's exhibitor_portal_mapping rows.
 */
public class ExhibitorPortalMappingUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("exhibitor_portal_mapping").build();
	/**
	 * Only a set type is given; this class gives no single-row type.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.exhibitor_portal_mapping";
}
