/*
 * Robolectric tests of the splash screen's upgrade checks, plus static helpers that other test
 * classes import. start() records a prior version code and launches the screen. It returns the
 * message shown, or null after asserting the screen went straight to encryption setup. The tests
 * cover low disk space, a notes database whose query fails, notes exported to a chosen document,
 * and starts where no upgrade runs while a password under an older preference name is moved to the
 * current one just once.
 */
package me.welretor.ui.splashscreen;

import android.app.Application;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import me.welretor.*;
import me.welretor.ahpannualinternational1.R;
import me.welretor.api.callbacks.identity.SharedPrefCredentialsProvider;
import me.welretor.db.DatabaseHelper;
import me.welretor.ui.EncryptionSetupActivity;
import me.welretor.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
	/**
	 * KEY is the preference name the tests read the stored password from, NOTES is the notes
	 * database file, and SETUP is the class of the screen expected after the splash.
	 */
	static String KEY = "me.dd.wowoiw3lkvklsdfal_ddsk", NOTES = "DDSquidDatabase.db", SETUP = EncryptionSetupActivity.class.getName();
	Application app = RuntimeEnvironment.getApplication();
	SplashScreenActivity a;

	// androidx keeps the first test's Application in its one view model factory
	public static void freshFactory() {
		// Clearing the static instance makes the next request for the factory build a new one for
		// the current test's Application.
		setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
	}

	public static void until(BooleanSupplier c) throws Exception {
		// Polls every 10 ms of real time and advances the looper by 50 ms of virtual time on each
		// round. It fails once 60 seconds of real time have passed.
		for (long end = System.currentTimeMillis() + 60000; !c.getAsBoolean(); Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	public static Intent next() throws Exception {
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Takes the intent off the queue, so a later next() waits for a new one.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	String start(int code) throws Exception {
		freshFactory();
		// The tests use 80200 to reach the upgrade checks, and 0 or 80210 for starts with no
		// upgrade.
		AppPreferences.setRecordedVersionCode(app, code);
		a = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		TextView m = a.findViewById(R.id.splash_message);
		// Stops on whichever comes first: a shown message or a started activity.
		until(() -> m.isShown() || shadowOf(app).peekNextStartedActivity() != null);
		if (m.isShown()) return m.getText().toString();
		assertEquals(SETUP, next().getComponent().getClassName());
		return null;
	}

	void notes(String columns, String rows) {
		SQLiteDatabase db = app.openOrCreateDatabase(NOTES, 0, null);
		db.execSQL("CREATE TABLE session_notes(" + columns + ")");
		// rows is raw SQL values text and is appended exactly as given.
		db.execSQL("INSERT INTO session_notes VALUES" + rows);
		db.close();
	}

	@Test
	public void lowDiskOffersOnlyClose() throws Exception {
		File files = app.getFilesDir();
		// Deleting the directory first lets the symbolic link take its path.
		files.delete();
		Files.createSymbolicLink(files.toPath(), files.toPath().resolveSibling("none")); // no usable space behind it
		assertEquals(app.getString(R.string.splash_low_disk_message), start(80200));
		a.findViewById(R.id.splash_primary_button).performClick();
		assertTrue(a.isFinishing());
		// Close finishes the screen without starting setup or any other activity.
		assertNull(shadowOf(app).peekNextStartedActivity());
		// Resets the factory so the Application held by this test does not carry over.
		freshFactory();
	}

	@Test
	public void failedNotesQueryGivesSecurityUpdateThatResetsAndRestores() throws Exception {
		// Unlike the export test's table, this one has only a note column, which makes the notes
		// query fail.
		notes("note", "('n')");
		EventConfigManager.getInstance(app).setSelectedEventId("ev1");
		app.getSharedPreferences(SharedPrefCredentialsProvider.PREFS_NAME, 0).edit().putString("access_token", "tok").commit();
		// An event, a token and a password are seeded to check which of them survive the reset.
		SecurePreferenceStore.getPreferences(app).edit().putString(KEY, "pw").commit();
		assertEquals(app.getString(R.string.splash_security_update_message), start(80200));
		// Before any click, the database helper's instance is already cleared and the lock is
		// open.
		assertNull(getStaticField(DatabaseHelper.class, "instance"));
		assertEquals(false, getStaticField(DatabaseLock.class, "locked"));
		a.findViewById(R.id.splash_primary_button).performClick();
		assertEquals(SETUP, next().getComponent().getClassName());
		// After the click, the current version is recorded, the secret key is cleared, the event
		// and token are kept, and the notes database is deleted.
		assertEquals(AppConfig.VERSION_CODE, AppPreferences.getRecordedVersionCode(app));
		assertNull(AppPreferences.getSecretKey(app));
		assertEquals("ev1", EventConfigManager.getInstance(app).getSelectedEventId());
		assertEquals("tok", new SharedPrefCredentialsProvider(app).get().getAccessToken());
		assertFalse(app.getDatabasePath(NOTES).exists());
	}

	@Test
	public void notesAreExportedToPickedDocumentThenUpgraded() throws Exception {
		// Rows are inserted newest first. The export lists Opening (updated 1000) before Keynote
		// (2000), so it orders by updated ascending.
		notes("sessionName, note, updated", "('Keynote','second',2000),('Opening','first',1000)");
		assertEquals(app.getString(R.string.splash_save_notes_message), start(80200));
		a.findViewById(R.id.splash_primary_button).performClick();
		Intent pick = next();
		assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.getAction());
		File out = new File(app.getCacheDir(), "notes.txt");
		// Answers the create-document request with a file URI in the cache directory, as a
		// document picker would.
		shadowOf(a).receiveResult(pick, SplashScreenActivity.RESULT_OK, new Intent().setData(Uri.fromFile(out)));
		assertEquals(SETUP, next().getComponent().getClassName());
		String text = new String(Files.readAllBytes(out.toPath()));
		// Each note is written as its session name, a line the pattern accepts as anything, the
		// note text and a blank line.
		assertTrue(text, text.matches("Session notes\n\nOpening\n.+\nfirst\n\nKeynote\n.+\nsecond\n\n"));
		assertFalse(app.getDatabasePath(NOTES).exists());
	}

	@Test
	public void noUpgradeForZeroOrLegacyCodeAndLegacyKeyMigratedOnce() throws Exception {
		notes("note, updated", "('n',1)");
		SharedPreferences sp = SecurePreferenceStore.getPreferences(app);
		sp.edit().putString("old_ddsk", "pw1").commit();
		// Code 0 neither upgrades nor migrates, so KEY stays unset.
		assertNull(start(0));
		assertNull(sp.getString(KEY, null));
		// Code 80210 moves the old_ddsk value to KEY and removes old_ddsk.
		assertNull(start(80210));
		assertEquals("pw1", sp.getString(KEY, null));
		assertFalse(sp.contains("old_ddsk"));
		// A later value under new_ddsk does not replace the existing KEY, so the move happens only
		// once.
		sp.edit().putString("new_ddsk", "pw2").commit();
		assertNull(start(80210));
		assertEquals("pw1", sp.getString(KEY, null));
		// None of the three starts ran an upgrade, so the notes database remains.
		assertTrue(app.getDatabasePath(NOTES).exists());
	}
}
