/*
 * Removes the app's DownloadManager downloads and the files they produced. queryDownloadIds
 * collects download ids by status, and the two bulk methods act on those ids: one cancels
 * unfinished or failed downloads, the other deletes the whole offline directory and then drops the
 * successful entries. The two single-file methods read one row's stored download id from the
 * content provider and pass it to deleteDownloadedFile, which resolves the path through
 * OfflineFileUtils.getFilePathFromUri.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.db.contract.FileUris;
import me.welretor.db.contract.ItemFileUris;
import me.welretor.ui.itemlists.AttendeeColumns;
import me.welretor.util.AppLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

public class DownloadCleaner {

    private Context context;

    private DownloadManager downloadManager;

    public DownloadCleaner(Context context) {
        // Keeps the application context rather than the caller's, so a cleaner held for long does
        // not keep the caller alive.
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void removeStaleDownloads() {
        // 1: downloads that are failed, paused, pending or running
        List<Long> staleIds = queryDownloadIds(1);

        if (staleIds.size() > 0) {
            // DownloadManager.remove takes a long[], so the boxed list is unboxed first; the size
            // check avoids a call with no ids.
            downloadManager.remove(ArrayUtils.toPrimitive(staleIds.toArray(new Long[staleIds.size()])));
        }
    }

    public void removeDownloadedFiles() {
        // 2: successful downloads
        List<Long> successfulIds = queryDownloadIds(2);

        // The same external-files path plus directory name that DownloadFileService uses as the
        // parent of each downloaded file, so deleting it removes every downloaded file at once.
        File file = new File(context.getExternalFilesDir(null) + File.separator + OfflineFileUtils.getDirectoryName(context));
        // If there are no successful downloads, the directory is left in place even if it exists.
        if (successfulIds.size() > 0) {
            try {
                // If this throws, the remove below is skipped and the successful entries stay in
                // DownloadManager.
                FileUtils.deleteDirectory(file);
                downloadManager.remove(ArrayUtils.toPrimitive(successfulIds.toArray(new Long[successfulIds.size()])));
            } catch (IOException e) {
                AppLog.e(e.getMessage(), e);
            }
        }
    }

    public void removeFileDownload(String fileId) {
        Cursor c = null;
        try {
            Uri uri = FileUris.buildFileUri(fileId);
            c = context.getContentResolver().query(uri, AttendeeColumns.FileQuery.PROJECTION, null, null, null);

            // Only the first matching row is used.
            if (c != null && c.moveToNext()) {
                deleteDownloadedFile(c.getLong(AttendeeColumns.FileQuery.DOWNLOAD_ID));
            }
        } catch (Exception e) {
            AppLog.e(e.getMessage(), e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    public void removeItemFileDownload(String itemFileId) {
        Cursor c = null;
        try {
            Uri uri = ItemFileUris.buildItemFileUri(itemFileId);
            c = context.getContentResolver().query(uri, AttendeeColumns.ItemFileQuery.PROJECTION, null, null, null);

            // Only the first matching row is used.
            if (c != null && c.moveToNext()) {
                deleteDownloadedFile(c.getLong(AttendeeColumns.ItemFileQuery.DOWNLOAD_ID));
            }
        } catch (Exception e) {
            AppLog.e(e.getMessage(), e);
        } finally {
            if (c != null)
                c.close();
        }
    }

    private void deleteDownloadedFile(long downloadId) {
        // An id of zero is skipped without any DownloadManager call.
        if (downloadId != 0) {
            Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
            String filePath = OfflineFileUtils.getFilePathFromUri(context, fileUri);
            // A download still pending or running has no file yet: removing it cancels it.
            if (filePath == null) {
                downloadManager.remove(downloadId);
                return;
            }
            File file = new File(filePath);
            // The entry is removed only when the file delete succeeds; if it fails, the entry and
            // its id stay, so a later call can try again.
            if (file.delete()) {
                downloadManager.remove(downloadId);
            }
        }
    }

    /**
     * A status of 1 selects failed, paused, pending and running downloads, OR-ed together as
     * DownloadManager status flags; any other value selects successful ones. Returns an empty list
     * if the query fails.
     */
    private List<Long> queryDownloadIds(int status) {
        List<Long> staleIds = new ArrayList<>();

        DownloadManager.Query q = new DownloadManager.Query();
        if (status == 1) {
            q.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);
        } else {
            q.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        Cursor c = null;
        try {
            c = downloadManager.query(q);
            while (c.moveToNext()) {
                staleIds.add(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        } catch (Exception e) {
            AppLog.e(e.getMessage(), e);
        } finally {
            if (c != null)
                c.close();
        }
        return staleIds;
    }
}
