/*
 * Background job that queues a Wi-Fi-only DownloadManager request for each offline file record.
 * enqueueDownload schedules the work, and onHandleWork checks that an event is selected, loads all
 * records through OfflineFileStore, injects the auth provider and runs downloadFiles. Each new
 * download id is written back with isDownloaded false. The volatile stopped flag is shared between
 * the worker thread, which reads it between files, and onStopCurrentWork and the main-thread
 * EventBus handler, which set it.
 */
package me.welretor.cache.offlinefile;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.io.File;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.AppPreferences;
import me.welretor.ahpannualinternational1.R;
import me.welretor.events.EventSelectedEvent;
import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;
import me.welretor.util.auth.AuthTokenProvider;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFileService extends JobIntentService {

    private static final String logTag = ClassTags.forClass(DownloadFileService.class);
    public static void enqueueDownload(Context context) {
        enqueueWork(context, DownloadFileService.class, R.id.job_id_download_file_service,
                new Intent(context.getApplicationContext(), DownloadFileService.class));
    }

    @Inject AuthTokenProvider authProvider;

    private DownloadManager downloadManager;
    private OfflineFileStore fileStore;
    private volatile boolean stopped;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // A stop ends only the work running when it comes; new work starts again.
        stopped = false;
        if (EventConfigManager.getInstance(this).getSelectedEventId() == null) {
            AppLog.w("User has not selected an event inside DownloadFileService. Returning... ");
            return;
        }

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        fileStore = new OfflineFileStore(this);
        List<OfflineFileDto> allFiles = fileStore.getAllFiles();

        // Injection must happen before downloadFiles, which uses authProvider.
        WelreTorApplication.getInstance().getAppComponent().inject(this);

        downloadFiles(allFiles);
    }

    @Override
    public boolean onStopCurrentWork() {
        stopped = true;
        // Returning true asks JobIntentService to reschedule the work.
        return true;
    }

    private void downloadFiles(List<OfflineFileDto> files) {
        for (OfflineFileDto file : files) {
            // Checked before each file, so a stop or a disallowed preference ends the loop;
            // downloads already enqueued keep running.
            if (!AppPreferences.isDownloadAllowed(this) || stopped) return;
            // The "http" prefix also matches "https"; records with a null url or any other scheme
            // are skipped.
            if (file.url == null || !StringUtils.startsWithAny(file.url, "https", "http")) continue;
            Uri uri = Uri.parse(file.url.trim());
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // The auth header is added only for uris the provider says need it.
            if (authProvider.requiresAuth(uri)) {
                Pair<String,String> authHeader = authProvider.getAuthHeader();
                request.addRequestHeader(authHeader.first, authHeader.second);
            }
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            request.setTitle(file.name);
            request.setDescription(getString(R.string.offline_files_notification_header));
            request.setVisibleInDownloadsUi(false); //hide from download manager
            request.setDestinationInExternalFilesDir(this, null, File.separator + OfflineFileUtils.getDirectoryName(this) + File.separator + file.id);

            long downloadId = downloadManager.enqueue(request);

            try {
                // Stored as not downloaded because the download is only queued at this point.
                fileStore.updateDownloadStatus(file.id, downloadId, file.type, false);
            } catch (Exception e) {
                // A failure after a stop ends the work quietly; otherwise it is rethrown.
                if (stopped) {
                    return;
                } else {
                    throw e;
                }
            }
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is paired with onDestroy, so onEvent is delivered only while the service
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onEvent(EventSelectedEvent selectedEvent) {
        // Only an actual change of event stops the current work.
        if (selectedEvent.getHasEventChanged()) {
            stopped = true;
        }
    }
}
