/*
 * Tests recovery from stored data that cannot be decrypted. With a verifier written to the check
 * preferences and an event selected, EncryptionSetupActivity shows DecryptionFailedDialog.
 * Pressing its positive button finishes the activity, clears the selected event and the verifier,
 * and starts SplashScreenActivity with the clear-task flag. The final loop builds each started
 * activity in turn until MainTabActivity is reached. freshFactory, until and next come from
 * SplashScreenActivityTest.
 */
package me.welretor.ui;

import android.app.*;
import android.content.Intent;
import androidx.appcompat.app.AlertDialog;
import me.welretor.EventConfigManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.ui.splashscreen.SplashScreenActivity;
import me.welretor.util.prefs.EncryptedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static me.welretor.ui.splashscreen.SplashScreenActivityTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DecryptionFailedDialogTest {

	@Test
	public void undecryptableDataShowsDialogWhoseOkResetsAndRestartsToMain() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		freshFactory();
		app.getSharedPreferences(EncryptedPreferences.CHECK_PREFS, 0).edit().putString("verifier", "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA").commit();
		EventConfigManager.getInstance(app).setSelectedEventId("ev1");
		EncryptionSetupActivity a = Robolectric.buildActivity(EncryptionSetupActivity.class).setup().get();
		var f = a.getSupportFragmentManager();
		until(() -> f.findFragmentByTag(DecryptionFailedDialog.TAG) != null);
		((AlertDialog) ((DecryptionFailedDialog) f.findFragmentByTag(DecryptionFailedDialog.TAG)).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent i = next();
		assertTrue(a.isFinishing());
		assertEquals(SplashScreenActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(EventConfigManager.getInstance(app).getSelectedEventId());
		assertFalse(app.getSharedPreferences(EncryptedPreferences.CHECK_PREFS, 0).contains("verifier"));
		// Each pass builds the activity that the previous one started, with that activity's
		// intent.
		for (; !i.getComponent().getClassName().equals(MainTabActivity.class.getName()); i = next())
			Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
	}
}
