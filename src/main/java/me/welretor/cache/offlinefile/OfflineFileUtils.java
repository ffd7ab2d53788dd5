/*
 * Shared helpers for offline files: the directory name used for downloads, turning a
 * DownloadManager uri into a file path, and filling in an intent that opens a downloaded file.
 * Both DownloadCleaner and DownloadFileService build their paths from getDirectoryName, so the two
 * agree on where files live.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.File;

import me.welretor.image.ImageUtils;
import me.welretor.util.AppLog;

public class OfflineFileUtils {

    public static String getDirectoryName(Context context) {
        // For example, the package com.example.app gives "offline_files_com.example.app".
        return "offline_files" + "_" + context.getApplicationContext().getPackageName();
    }

    @Nullable
    static String getFilePathFromUri(Context context, @Nullable Uri uri) {
        // DownloadManager gives no uri for a download that has not finished.
        if (uri == null) {
            return null;
        }

        String filePath = null;
        // A content uri is resolved through its MediaStore DATA column, and a file uri through its
        // path; any other scheme, or a failed query, gives null.
        if ("content".equals(uri.getScheme())) {

            String[] filePathColumns = { MediaStore.MediaColumns.DATA };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, filePathColumns, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                    filePath = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                AppLog.e(e.getMessage(), e);
            } finally {
                if (cursor != null) cursor.close();
            }
        } else if ("file".equals(uri.getScheme())) {
            filePath = new File(uri.getPath()).getAbsolutePath();
        }

        return filePath;
    }

    /**
     * Fills in the given intent in place. If DownloadManager has no file path for the id, the intent
     * is left unchanged.
     */
    public static void openDownloadedFile(Context context, long downloadId, Intent intent) {
        DownloadManager downloadManager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri fileUri = downloadManager.getUriForDownloadedFile(downloadId);
        String filePath = OfflineFileUtils.getFilePathFromUri(context, fileUri);

        if (filePath != null) {
            File downloadedFile = new File(filePath);
            // The file is exposed through ImageUtils.getUriForFile, and the mime type is taken
            // from DownloadManager.
            Uri fileUriWithProvider = ImageUtils.getUriForFile(context, downloadedFile);
            intent.setDataAndType(fileUriWithProvider,
                    downloadManager.getMimeTypeForDownloadedFile(downloadId));
            // Lets the app that handles the intent read the uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            AppLog.w("Unable to locate file from DownloadManager with id= " + downloadId);
        }
    }
}
