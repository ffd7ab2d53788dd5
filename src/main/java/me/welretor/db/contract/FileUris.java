package me.welretor.db.contract;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;
import me.welretor.model.ListSortOrder;

/**
 * Uris of the file rows: files attached to lists, downloadable for offline use.
 */
public class FileUris {
	public static final Uri CONTENT_URI = DDProvider.ProviderConstants.baseUri.buildUpon().appendPath("file").build();
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.file";

	/**
	 * file/&lt;id&gt;: the file with that file_id.
	 */
	public static Uri buildFileUri(String fileId) {
		return CONTENT_URI.buildUpon().appendPath(fileId).build();
	}

	/**
	 * file/download/&lt;id&gt;: the file whose download has that DownloadManager id.
	 */
	public static Uri buildFileByDownloadIdUri(String downloadId) {
		return CONTENT_URI.buildUpon().appendPath("download").appendPath(downloadId).build();
	}

	/**
	 * file/notdownload/all: every file not yet enqueued for download.
	 */
	public static Uri buildFilesUri() {
		return CONTENT_URI.buildUpon().appendPath("notdownload").appendPath("all").build();
	}

	/**
	 * ORDER BY terms for a list's files, from the ordinal of the list's ListSortOrder.
	 */
	public static String getSortOrderClause(int sortOrder) {
		if (sortOrder == ListSortOrder.DISPLAY_ORDER.ordinal()) {
			return "file_display_order ASC, file_name COLLATE NOCASE ASC";
		} else if (sortOrder == ListSortOrder.NEWEST_FIRST.ordinal()) {
			return "file_created_at DESC";
		}
		return "file_name COLLATE NOCASE ASC";
	}
}
