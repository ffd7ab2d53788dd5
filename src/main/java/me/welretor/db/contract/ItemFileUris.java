package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * Uris of the item_file rows: files attached to items, downloadable for offline use.
 */
public class ItemFileUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("item_file").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item_file";

	/**
	 * item_file/&lt;id&gt;: the item file with that item_file_id.
	 */
	public static Uri buildItemFileUri(String itemFileId) {
		return CONTENT_URI.buildUpon().appendPath(itemFileId).build();
	}

	/**
	 * item_file/download/&lt;id&gt;: the item file whose download has that DownloadManager id.
	 */
	public static Uri buildItemFileByDownloadIdUri(String downloadId) {
		return CONTENT_URI.buildUpon().appendPath("download").appendPath(downloadId).build();
	}

	/**
	 * item_file/notdownload/all: every item file not yet enqueued for download.
	 */
	public static Uri buildItemFilesUri() {
		return CONTENT_URI.buildUpon().appendPath("notdownload").appendPath("all").build();
	}
}
