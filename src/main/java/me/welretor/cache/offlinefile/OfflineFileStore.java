/*
 * Reads and updates the download columns of the list-file and item-file tables through a
 * ContentResolver. getAllFiles turns both tables into OfflineFileDto records, list files first,
 * for the download service. updateDownloadStatus sends a write to the matching table by type,
 * storing the download id and a downloaded flag. linkDownloadId takes a download id, finds the row
 * that owns it in the item-file table, or failing that in the file table, and marks that row
 * downloaded.
 */
package me.welretor.cache.offlinefile;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.contract.FileUris;
import me.welretor.db.contract.ItemFileUris;
import me.welretor.model.ItemFile;
import me.welretor.model.ListFile;
import me.welretor.ui.itemlists.AttendeeColumns;
import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;

class OfflineFileStore {

    private static final String logTag = ClassTags.forClass(OfflineFileStore.class);

    private final ContentResolver resolver;

    OfflineFileStore(Context context) {
        resolver = context.getContentResolver();
    }

    void updateDownloadStatus(@NonNull String fileId, long downloadId, int fileType, boolean isDownloaded) {
        // Any type other than the two constants is ignored.
        if (fileType == OfflineFileDto.TYPE_FILE_ITEM) {
            updateItemFileDownload(fileId, downloadId, isDownloaded);
        } else if (fileType == OfflineFileDto.TYPE_FILE) {
            updateFileDownload(fileId, downloadId, isDownloaded);
        }
    }

    void linkDownloadId(long downloadId) {
        Cursor itemFileCursor = null;
        Cursor fileCursor = null;
        try {
            // The id is turned into a string for the uri builder.
            Uri uri = ItemFileUris.buildItemFileByDownloadIdUri(downloadId + "");
            itemFileCursor = resolver.query(uri, new String[]{
                    "item_file_id"}, null, null, null);

            String fileId = null;
            // Only used once fileId is set, so it always comes from an actual match.
            int fileType = OfflineFileDto.TYPE_FILE_ITEM;
            // An item-file match wins; the file table is queried only when none is found.
            if (itemFileCursor != null && itemFileCursor.moveToFirst()) {
                fileId = itemFileCursor.getString(0);
                fileType = OfflineFileDto.TYPE_FILE_ITEM;
            } else {
                Uri fileUri = FileUris.buildFileByDownloadIdUri(downloadId + "");
                fileCursor = resolver.query(fileUri, new String[]{
                        "file_id"}, null, null, null);

                if (fileCursor != null && fileCursor.moveToFirst()) {
                    fileId = fileCursor.getString(0);
                    fileType = OfflineFileDto.TYPE_FILE;
                }
            }

            // When neither table has a row with this download id, nothing is written.
            if (fileId != null) {
                updateDownloadStatus(fileId, downloadId, fileType, true);
            }

        } catch (Exception e) {
            // Errors here are logged and swallowed, while updateDownloadStatus called directly
            // lets them reach the caller.
            AppLog.w(logTag, e.getMessage(), e);
        } finally {
            // fileCursor stays null when the item-file table matched.
            if (fileCursor != null) fileCursor.close();
            if (itemFileCursor != null) itemFileCursor.close();
        }
    }

    @NonNull List<OfflineFileDto> getAllFiles() {
        List<OfflineFileDto> files = new ArrayList<>();

        // List files come first, so the service enqueues them before item files.
        files.addAll(getFileRecords());
        files.addAll(getItemFiles());

        return files;
    }

    private
    @NonNull List<OfflineFileDto> getItemFiles() {
        List<OfflineFileDto> itemFiles = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = resolver.query(ItemFileUris.buildItemFilesUri(), AttendeeColumns.ItemFileQuery.PROJECTION, null, null, null);

            // If a row throws, the rows read so far are still returned.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    itemFiles.add(new OfflineFileDto(new ItemFile(cursor)));
                }
            }
        } catch (Exception e) {
            AppLog.w(AppLog.DEFAULT_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return itemFiles;
    }

    private
    @NonNull List<OfflineFileDto> getFileRecords() {
        List<OfflineFileDto> files = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = resolver.query(FileUris.buildFilesUri(), AttendeeColumns.FileQuery.PROJECTION, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    files.add(new OfflineFileDto(new ListFile(cursor)));
                }
            }
        } catch (Exception e) {
            AppLog.w(AppLog.DEFAULT_TAG, e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return files;
    }

    private void updateFileDownload(@NonNull String fileId, long downloadId, boolean isDownloaded) {
        ContentValues values = new ContentValues();
        values.put("file_download_id", downloadId);
        // The flag is stored as the integer 1 or 0.
        values.put("file_is_downloaded", isDownloaded ? 1 : 0);

        // Matches by id; if no row matches, nothing changes.
        resolver.update(FileUris.CONTENT_URI, values, "file_id = ?", new String[]{fileId});
    }

    private void updateItemFileDownload(@NonNull String fileId, long downloadId, boolean isDownloaded) {
        ContentValues values = new ContentValues();
        values.put("item_file_download_id", downloadId);
        values.put("item_file_is_downloaded", isDownloaded ? 1 : 0);

        resolver.update(ItemFileUris.CONTENT_URI, values, "item_file_id = ?", new String[]{fileId});
    }

}
