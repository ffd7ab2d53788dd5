package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris and MIME types of DDProvider's user_group rows.
 */
public class UserGroupUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("user_group").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.user_group";
}
