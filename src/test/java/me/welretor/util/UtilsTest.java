/*
 * Robolectric tests for the app's helper code: photo picking and cropping, activity-feed spans and
 * their clicks, name joining and splitting, storage state, vibration, the loading dialog, link
 * routing and authenticated downloads. The tests drive the code as the framework would. They click
 * dialog items, pass result codes and intents to onActivityResult by hand, and idle the main
 * looper so posted work runs. Launched intents and toasts are read back through next(), which
 * shortens each intent to a string so that one assertion can check several launches.
 */
package me.welretor.util;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.*;
import android.text.*;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import java.io.*;
import java.util.*;
import me.welretor.AppLauncher;
import me.welretor.ahpannualinternational1.R;
import me.welretor.image.CropFragmentActivity;
import me.welretor.model.*;
import me.welretor.model.activityfeed.*;
import me.welretor.stub.ApiServerStub;
import me.welretor.ui.phone.DownloadThenShowActivity;
import me.welretor.util.auth.AuthTokenProvider;
import org.apache.commons.io.FileUtils;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;
import static android.Manifest.permission.*;
import static me.welretor.util.NameUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * One activity per test instance. The picker's callback adds each result to got, which
	 * handleLinkRoutesEachKind also uses to collect its strings.
	 */
	Activity a = Robolectric.buildActivity(Activity.class).setup().get();
	List<Object> got = new ArrayList<>();
	PhotoPicker p = new PhotoPicker(a, got::add);
	/**
	 * FileProvider keeps its path roots in a static cache keyed by authority. Clearing it before
	 * each test makes them be read again against this test's application, whose directories can
	 * differ from the previous test's.
	 */
	@Before
	public void clearFileProviderRoots() {
		((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}
	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each round so work
	 * posted from background threads can finish. On timeout it returns quietly, and the next
	 * assertion fails instead.
	 */
	void await(java.util.function.BooleanSupplier done) throws Exception {
		for (int n = 0; n < 100 && !done.getAsBoolean(); n++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
	/**
	 * Opens the source dialog, clicks the entry with the given label and returns the activity
	 * started for a result, or null when none was started.
	 */
	IntentForResult pick(String item) {
		p.showImageSourceDialog(null, null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf(item));
		return shadowOf(a).getNextStartedActivityForResult();
	}
	void crop(IntentForResult r) {
		CropFragmentActivity c = Robolectric.buildActivity(CropFragmentActivity.class, r.intent).setup().get();
		// The crop screen may already be finishing after setup, so done is pressed only otherwise.
		// Its result is then handed to the picker under the original request code, in place of the
		// framework's result delivery.
		if (!c.isFinishing()) c.findViewById(R.id.crop_done).performClick();
		p.onActivityResult(r.requestCode, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}
	@Test
	public void galleryPickDownloadedAndCropped() throws Exception {
		shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		IntentForResult g = pick("Choose from gallery");
		Uri remote = Uri.parse("content://com.google.android.apps.photos.content/1");
		// Nine zero bytes are enough content for the remote URI. In the next line, -1 is
		// RESULT_OK.
		shadowOf(a.getContentResolver()).registerInputStream(remote, new ByteArrayInputStream(new byte[9]));
		p.onActivityResult(g.requestCode, -1, new Intent().setData(remote));
		// The crop activity is started only after the remote content has been read, not during
		// onActivityResult, hence the wait.
		await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		crop(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(((Uri) got.get(0)).getPath().contains("/cropped_image_"));
	}
	@Test
	public void cameraCropWithoutResult() {
		shadowOf(a.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
		pick("Take a photo");
		// Only storage was granted, so picking the camera entry is followed by a result for
		// request code 124 that grants CAMERA (0 is PERMISSION_GRANTED). Only then is the camera
		// intent read.
		p.onRequestPermissionsResult(124, new String[]{CAMERA}, new int[]{0});
		IntentForResult c = shadowOf(a).getNextStartedActivityForResult();
		// The camera returns no data intent and nothing is written to its output file, so cropping
		// fails. The picker then shows the toast and still hands back a URI whose last segment
		// matches the camera's output extra.
		p.onActivityResult(c.requestCode, -1, null);
		crop(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(((Uri) c.intent.getParcelableExtra("output")).getLastPathSegment(), ((Uri) got.get(0)).getLastPathSegment());
		assertEquals("Could not crop the picture", ShadowToast.getTextOfLatestToast());
	}
	@Test
	public void formatActivityFeedSpansAndClicks() {
		Attendee ann = new Attendee();
		ann.setId("7");
		ann.setFirstName("Ann");
		ann.setLastName("Lee");
		ActivityFeedReference u = new ActivityFeedReference("8", "Bo", "user");
		SpannableString s = SpanUtils.formatActivityFeed(a, new ActivityFeedItem("1"), R.string.meeting_details_text, ann,
				Arrays.asList(u, u), new ActivityFeedReference("5", "Post", "Item"));
		String r = s + ":";
		// getSpans clamps 99 to the text length.
		for (Object o : s.getSpans(0, 99, Object.class)) r += " " + o.getClass().getSimpleName() + s.getSpanStart(o) + "-" + s.getSpanEnd(o);
		// "Ann Lee" is 7 characters, so its span is 0-7. The newline at 7-8 is a spacer, and "2
		// users" (the same reference passed twice counts as two) is 8-15. "Post" is 16-20, and
		// zero-width spacers sit at both ends.
		assertEquals("Ann Lee\n2 users\nPost: SpacerSpan0-0 UserSpan0-7 SpacerSpan7-8 UserListSpan8-15 SpacerSpan15-16 ItemSpan16-20 SpacerSpan20-20", r);
		TextView t = new TextView(a);
		t.setText(s);
		// Clicks the user, the user list and the item in span order. The user list opens a dialog
		// instead of an activity, and its item 1 is the second reference, Bo.
		for (ClickableSpan c : s.getSpans(0, 99, ClickableSpan.class)) c.onClick(t);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Launches happened as Ann, the item, then Bo. They read back in reverse because next()
		// yields the newest intent first.
		assertEquals("ProfileDisplay.user_id=8;S.user_name=Bo ItemDetails.item_name=Post;S.item_id=5 ProfileDisplay.user_id=7;S.user_name=Ann Lee", next() + " " + next() + " " + next());
	}
	@Test
	public void nameJoinsAndSplits() {
		// Seven results are joined with commas and compared as one string, so an empty part shows
		// only as two commas in a row.
		assertEquals("e@x,Lee, Lee,Ann,Ann,Lee Ray ,Ann,,,", String.join(",", joinNames(null, null, "e@x"), joinNames(null, "Lee", ""),
				joinNames("", "Lee", ""), joinNames("Ann", null, ""), String.join(",", splitName("Ann Lee Ray")),
				String.join(",", splitName("Ann")), String.join(",", splitName(" "))));
	}
	@Test
	public void storageVibrationLoadingDialog() {
		// Only the state "mounted" counts as writable. "mounted_ro" does not.
		ShadowEnvironment.setExternalStorageState("mounted_ro");
		assertFalse(StorageUtils.isExternalStorageWritable());
		ShadowEnvironment.setExternalStorageState("mounted");
		assertTrue(StorageUtils.isExternalStorageWritable());
		VibrationUtils.vibrate(a, 300);
		assertEquals(300, shadowOf(a.getSystemService(Vibrator.class)).getMilliseconds());
		LoadingDialog d = LoadingDialog.show(a, "T", "M", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(d.isShowing() && d.isIndeterminate() && !shadowOf(d).isCancelable());
		assertEquals("TM", "" + shadowOf(d).getTitle() + shadowOf(d).getMessage());
	}
	String next() {
		Intent i = shadowOf(a).getNextStartedActivity();
		// For example, "#Intent;component=pkg/.ui.ProfileDisplayFragmentActivity;S.user_id=8;end"
		// loses "#Intent;component=pkg/.ui.", "FragmentActivity;S" and ";end", leaving
		// "ProfileDisplay.user_id=8". With no started activity, the latest toast text (possibly
		// null) is returned.
		return i == null ? ShadowToast.getTextOfLatestToast() : Uri.decode(i.toUri(0)).replaceAll("#Intent;(component=[^;]*\\.)?|;end|android.intent.|FragmentActivity;S", "");
	}
	@Test
	public void handleLinkRoutesEachKind() {
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addAction(Intent.ACTION_SENDTO);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		for (String s : "tel,mailto,https".split(",")) f.addDataScheme(s);
		// Makes the package manager resolve view and send-to intents with the tel, mailto and
		// https schemes to a real activity, so those links do not end as "no app".
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName(a, DownloadThenShowActivity.class), f);
		// Each entry pairs handleLink's result with what it launched. The last https page is not
		// handled: it returns false, starts nothing, and next() falls back to the toast text, here
		// null.
		for (String u : "tel:1,mailto:a@b.c?subject=Hi,dd://item/5,https://youtube.com/embed/v,https://x.org/f.pdf,http://127.0.0.1:8089/p,https://x.org/p".split(","))
			got.add(LinkHandler.handleLink(a, new AuthTokenProvider(a), u) + " " + next());
		assertEquals("[true tel:1, true mailto:action=action.SENDTO;S.extra.SUBJECT=Hi, true ItemDetails.item_id=5, true https://youtu.be/v, "
				+ "true Url.url=https://x.org/f.pdf, true Url.url=http://127.0.0.1:8089/p, false null]", got.toString());
	}
	void download(Intent i) throws Exception {
		// Runs the download screen and waits until it finishes by itself.
		await(Robolectric.buildActivity(DownloadThenShowActivity.class, i).setup().get()::isFinishing);
	}
	@Test
	public void openLinkAndAuthHeaderOnlyForApi() throws Exception {
		ApiServerStub server = AppLauncher.startApiServer();
		// Stores the access token that AuthTokenProvider reads.
		a.getSharedPreferences("api_credentials", 0).edit().putString("access_token", "t").commit();
		AuthTokenProvider auth = new AuthTokenProvider(a);
		// An empty link resolves to no activity and only shows a toast.
		IntentLauncher.openLink(a, auth, "", 0, false);
		assertEquals("No app can handle this action", next());
		IntentLauncher.openLink(a, auth, server.getBaseUrl() + "users/1001", 0, false);
		download(shadowOf(a).getNextStartedActivity());
		// The body is saved under the cache's downloads folder, named after the URL's last path
		// segment.
		assertTrue(FileUtils.readFileToString(new File(a.getCacheDir(), "downloads/1001"), "UTF-8").contains("Alice"));
		// Same server, but with the host spelled localhost, so the URL no longer starts with the
		// API base URL. This download is expected to fail.
		download(DownloadThenShowActivity.createIntent(a, server.getBaseUrl().replace("127.0.0.1", "localhost") + "users/1002"));
		assertEquals("The file could not be downloaded.", ShadowToast.getTextOfLatestToast());
		server.stop();
	}
}
