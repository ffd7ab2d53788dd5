package me.welretor.db.contract;

/**
 * Uris and MIME types of DDProvider's filter_reference rows.
 */
public class FilterReferenceUris {
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.filter_reference";
}
