/*
 * Runs the offline-file flow end to end. DownloadFileService turns stored file rows into
 * DownloadManager requests, completion broadcasts mark rows as downloaded, OfflineFileUtils builds
 * an open intent, and DownloadCleaner removes the downloads and their files. The Downloads shadow
 * overrides three DownloadManager calls: enqueue can run a hook, and the downloaded-file uri and
 * MIME type are answered from the shadow's request. The single test must keep its steps in order,
 * because later steps read the download ids, statuses and files that earlier steps set up.
 */
package me.welretor.cache.offlinefile;

import android.app.*;
import android.app.job.JobScheduler;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import me.welretor.EventConfigManager;
import me.welretor.ahpannualinternational1.R;
import me.welretor.db.contract.*;
import me.welretor.events.EventSelectedEvent;

import static android.app.DownloadManager.*;
import static me.welretor.db.dao.DDProviderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineFilesTest.Downloads.class)
public class OfflineFilesTest {

	/** A finished download's file and type, which Robolectric's DownloadManager lacks. */
	@Implements(DownloadManager.class)
	public static class Downloads extends ShadowDownloadManager {
		/**
		 * Hook that runs after each enqueue. It is static, so the test sets it back to null once
		 * it is no longer wanted.
		 */
		static Runnable onEnqueue;

		@Implementation
		protected long enqueue(Request request) {
			long id = super.enqueue(request);
			if (onEnqueue != null) onEnqueue.run();
			return id;
		}

		@Implementation
		protected Uri getUriForDownloadedFile(long id) {
			ShadowDownloadManager.ShadowRequest request = shadowOf(getRequest(id));
			// Only a request whose status was set to successful yields its destination. Any other
			// status yields null, as for a download that is not finished.
			return request.getStatus() == STATUS_SUCCESSFUL ? request.getDestination() : null;
		}

		@Implementation
		protected String getMimeTypeForDownloadedFile(long id) {
			// Every download is reported as a PDF, and the type check on the open intent relies on
			// this.
			return "application/pdf";
		}
	}

	// Stored files enqueued (API host with auth, Wi-Fi only), stopped by an event change, linked when done, opened, cleaned.
	@Test
	public void filesDownloadLinkOpenAndClean() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver cr = open();
		EventConfigManager.getInstance(app).setSelectedEventId("e1");
		app.getSharedPreferences("api_credentials", 0).edit().putString("access_token", "t").commit();
		cr.insert(FileUris.CONTENT_URI, cv("file_id", "F1", "file_url", "http://127.0.0.1:8089/api/f.pdf"));
		// The request counts below are three, one of them the test's own, which shows that this
		// ftp row F2 is never queued.
		cr.insert(FileUris.CONTENT_URI, cv("file_id", "F2", "file_url", "ftp://x/y"));
		cr.insert(ItemFileUris.CONTENT_URI, cv("item_file_id", "IF1", "item_file_url", "https://cdn.x/a.pdf"));
		DownloadFileService.enqueueDownload(app);
		assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(R.id.job_id_download_file_service));
		// Download 0 (which the cleaner skips as no download) has a path the resolver can't give.
		Downloads dm = (Downloads) shadowOf(app.getSystemService(DownloadManager.class));
		// Enqueued directly on the shadow rather than through the service, so this download
		// belongs to no row.
		long noPath = dm.enqueue(new Request(Uri.parse("https://cdn.x/b.pdf")).setDestinationUri(Uri.parse("content://downloads/my_downloads/9")));
		shadowOf(dm.getRequest(noPath)).setStatus(STATUS_SUCCESSFUL);
		DownloadFileService service = Robolectric.buildService(DownloadFileService.class).create().get();
		// Posting an event change from inside the first enqueue stops the first run after one
		// request. The count is therefore 2: the test's own request plus one from the service.
		Downloads.onEnqueue = () -> EventSelectedEvent.Companion.post("e2", true);
		service.onHandleWork(new Intent());
		assertEquals(2, dm.getRequestCount());
		Downloads.onEnqueue = null;
		// With the hook cleared, a second run queues the remaining row, which brings the count to
		// 3.
		service.onHandleWork(new Intent());

		assertEquals(3, dm.getRequestCount());
		Uri f1 = FileUris.buildFileUri("F1"), if1 = ItemFileUris.buildItemFileUri("IF1");
		// Download ids are read back from the rows, so the checks do not depend on the order in
		// which the service queued them.
		long fileDl = col(cr, f1, "download_id"), itemDl = col(cr, if1, "download_id");
		ShadowDownloadManager.ShadowRequest file = shadowOf(dm.getRequest(fileDl)), item = shadowOf(dm.getRequest(itemDl));
		// The file on the API host gets a bearer header built from the stored access token. The
		// item file on another host gets no header and is limited to Wi-Fi.
		assertEquals(new Pair<>("Authorization", "Bearer t"), file.getRequestHeaders().get(0));
		assertTrue(item.getRequestHeaders().isEmpty());
		assertEquals(Request.NETWORK_WIFI, item.getAllowedNetworkTypes());
		// The item file's destination is named after its id, IF1, inside an app-named directory
		// under the external files directory.
		File dest = new File(item.getDestination().getPath()), dir = new File(app.getExternalFilesDir(null), OfflineFileUtils.getDirectoryName(app));
		assertEquals(new File(dir, "IF1"), dest);

		// Only the item download is marked successful. Of the two completion broadcasts, only the
		// item's sets is_downloaded, and F1 stays 0.
		item.setStatus(STATUS_SUCCESSFUL);
		for (long id : new long[]{itemDl, fileDl}) app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id));
		// Idling the main looper delivers the broadcasts to their receiver before the rows are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, col(cr, if1, "is_downloaded"));
		assertEquals(0, col(cr, f1, "is_downloaded"));

		// No file was actually downloaded, so the test creates the directory and the empty file
		// before opening it.
		assertTrue(dir.mkdirs() && dest.createNewFile());
		Intent open = new Intent();
		OfflineFileUtils.openDownloadedFile(app, itemDl, open);
		// The open intent carries a FileProvider content uri under external_files, the shadow's
		// PDF type and the read-permission flag alone.
		assertEquals("content://" + app.getPackageName() + ".fileprovider/external_files/" + dir.getName() + "/IF1", open.getDataString());
		assertEquals("application/pdf", open.getType());
		assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags());

		Intent none = new Intent();
		// noPath has a content destination and no row, so the intent is left without data.
		OfflineFileUtils.openDownloadedFile(app, noPath, none);
		assertNull(none.getData());

		// Removing a download by id deletes its request and, for the item, its file.
		// removeDownloadedFiles then drops every remaining request, noPath included, along with
		// the directory.
		DownloadCleaner cleaner = new DownloadCleaner(app);
		cleaner.removeItemFileDownload("IF1");
		assertFalse(dest.exists());
		assertNull(dm.getRequest(itemDl));
		cleaner.removeFileDownload("F1");
		assertNull(dm.getRequest(fileDl));
		cleaner.removeDownloadedFiles();
		assertEquals(0, dm.getRequestCount());
		assertFalse(dir.exists());
	}

	private static long col(ContentResolver cr, Uri u, String c) {
		// Column names carry the uri's first path segment and an underscore as a prefix. For
		// example, a segment of file with the column download_id is queried as file_download_id.
		Cursor k = cr.query(u, new String[]{u.getPathSegments().get(0) + "_" + c}, null, null, null);
		// The row is expected to exist, since the value is read from the first row.
		k.moveToFirst();
		long v = k.getLong(0);
		k.close();
		return v;
	}
}
