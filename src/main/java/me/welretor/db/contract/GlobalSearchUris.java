package me.welretor.db.contract;

/**
 * Uris and MIME types of DDProvider's global_search rows.
 */
public class GlobalSearchUris {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.global_search";
}
