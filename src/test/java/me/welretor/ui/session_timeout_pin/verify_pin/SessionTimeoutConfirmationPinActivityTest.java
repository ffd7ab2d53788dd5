/*
 * Robolectric tests of the session timeout PIN confirmation screen, using the shadow fingerprint
 * manager. Before each test, encrypted preferences are initialized under a fixed passphrase and
 * sticky events are cleared. start() writes an encrypted PIN and the wrapped key that guards it,
 * builds the activity, and waits until verify is enabled or the missing-PIN message shows. A
 * confirmed session must finish with RESULT_OK, post a sticky changed-state event and record a
 * last-active time no earlier than the test's start.
 */
package me.welretor.ui.session_timeout_pin.verify_pin;

import android.app.*;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.*;
import java.security.MessageDigest;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import me.welretor.AppPreferences;
import me.welretor.ahpannualinternational1.R;
import me.welretor.events.StateChangedEvent;
import me.welretor.util.SecurePreferenceStore;
import me.welretor.util.prefs.EncryptedPreferences;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import static android.util.Base64.*;
import static android.view.View.*;
import static me.welretor.ui.splashscreen.SplashScreenActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutConfirmationPinActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set when the test object is built, and used as the lower bound for the last-active time
	 * written on confirmation.
	 */
	long since = System.currentTimeMillis();
	SharedPreferences prefs;
	ShadowFingerprintManager fp;
	SessionTimeoutConfirmationPinActivity a;

	@Before
	public void unlockLikeSecretKeyViewModel() {
		freshFactory();
		SecurePreferenceStore.setPassphrase(new char[]{'k'});
		EncryptedPreferences.initialize(app);
		EncryptedPreferences.setInitialized(true);
		prefs = EncryptedPreferences.getSharedPreferences(app, AppPreferences.getPreferencesName(app));
		// The shadow lets each test set hardware presence and enrollment, and decide the outcome
		// of authentication.
		fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
		// Cleared so that a state event left by an earlier test cannot satisfy assertConfirmed.
		EventBus.getDefault().removeAllStickyEvents();
	}

	<T extends View> T v(int id) {
		return a.findViewById(id);
	}

	String message() {
		return ((TextView) v(R.id.session_timeout_pin_message)).getText().toString();
	}

	// PIN 1234 stored as the app keeps it, its key under password pw
	void start(String pinKey, boolean fingerprint) throws Exception {
		fp.setIsHardwareDetected(fingerprint);
		fp.setHasEnrolledFingerprints(fingerprint);
		// key is a 16-byte AES key. entry holds a 12-byte nonce followed by 16 bytes of ciphertext
		// and a 16-byte GCM tag, 12 + 16 + 16 = 44 bytes.
		byte[] key = new byte[16], entry = new byte[44];
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		// Wraps the key with AES-GCM under the SHA-256 digest of pw, using a 128-bit tag and a
		// nonce read from entry's first 12 bytes.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("pw".getBytes()), "AES"), new GCMParameterSpec(128, entry, 0, 12));
		// Ciphertext and tag are written into entry from offset 12, just after the nonce.
		c.doFinal(key, 0, 16, entry, 12);
		// Stored in base64 without line breaks under session_timeout_pin in the crypto_keystore
		// preferences.
		app.getSharedPreferences("crypto_keystore", 0).edit().putString("session_timeout_pin", encodeToString(entry, NO_WRAP)).commit();
		c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The PIN is encrypted with AES-ECB under the key. Only pinKey pw matches the password
		// that wrapped it, so null or any other value leaves the PIN unreadable.
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		prefs.edit().putString(AppPreferences.KEY_SESSION_TIMEOUT_PIN_KEY, pinKey)
				.putString(AppPreferences.KEY_ENCRYPTED_SESSION_TIMEOUT_PIN, encodeToString(c.doFinal("1234".getBytes()), NO_WRAP)).commit();
		a = Robolectric.buildActivity(SessionTimeoutConfirmationPinActivity.class).setup().get();
		// Waits for whichever end state the setup leads to: verify enabled, or the missing-PIN
		// message.
		until(() -> v(R.id.session_timeout_pin_verify).isEnabled() || message().equals(app.getString(R.string.session_timeout_pin_missing)));
	}

	void pin(String pin) {
		((EditText) v(R.id.session_timeout_pin_entry)).setText(pin);
		v(R.id.session_timeout_pin_verify).performClick();
	}

	void assertConfirmed() {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(EventBus.getDefault().getStickyEvent(StateChangedEvent.class).getChanged());
		// A last-active time at or after since shows it was written during this test.
		assertTrue(prefs.getLong(AppPreferences.KEY_SESSION_LAST_ACTIVE, 0) >= since);
	}

	@Test
	public void fingerprintSuccessConfirmsSession() throws Exception {
		start("pw", true);
		fp.authenticationSucceeds();
		assertConfirmed();
	}

	@Test
	public void fingerprintFailureOffersStoredPin() throws Exception {
		start("pw", true);
		// A failed fingerprint reveals the PIN entry group as a fallback.
		fp.authenticationFails();
		assertEquals(VISIBLE, v(R.id.session_timeout_pin_group).getVisibility());
		// A wrong PIN shows the wrong-PIN message and keeps the screen open, and the right PIN
		// then confirms.
		pin("9999");
		assertEquals(app.getString(R.string.session_timeout_pin_wrong), message());
		assertFalse(a.isFinishing());
		pin("1234");
		assertConfirmed();
	}

	@Test
	public void missingOrWrongPinKeyGivesNoPin() throws Exception {
		for (String pinKey : new String[]{null, "wrong"}) {
			// Each round builds a new activity over the same preferences, overwriting the stored
			// key and PIN.
			start(pinKey, false);
			assertEquals(app.getString(R.string.session_timeout_pin_missing), message());
			assertFalse(v(R.id.session_timeout_pin_verify).isEnabled());
			assertEquals(VISIBLE, v(R.id.session_timeout_pin_group).getVisibility());
		}
	}
}
