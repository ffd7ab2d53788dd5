/*
 * Tests push handling against a local API stub. DDFcmService turns a messaging intent into a
 * notification and a new-token intent into a server registration. PushRegistrationService swaps
 * the stored token for the one FirebaseMessaging returns. signIn launches the app to
 * MainTabActivity, stores an access token and a user id, and can store and register an old token
 * so there is something to replace. The api helper calls the stub's push endpoints directly, which
 * lets tests read back the registered tokens through tokens(). tearDown stops the stub and removes
 * the user id and token, so one test's sign-in does not carry over to the next.
 */
package me.welretor.fcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import me.welretor.AppLauncher;
import me.welretor.AppPreferences;
import me.welretor.EventConfigManager;
import me.welretor.activity.MainTabActivity;
import me.welretor.stub.ApiServerStub;
import me.welretor.util.prefs.EncryptedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private ApiServerStub server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startApiServer();
    }

    @After
    public void tearDown() {
        server.stop();
        prefs().edit().remove("user_id").remove("push_token").commit();
    }

    private SharedPreferences prefs() {
        // Encrypted preferences opened under the name from AppPreferences. signIn writes the user
        // id here, and tearDown removes it.
        return EncryptedPreferences.getSharedPreferences(app, AppPreferences.getPreferencesName(app));
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Polls every 10 ms for up to 20 seconds and idles the main looper each round. The assert
        // after the loop fails the test on a timeout.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void fcm(Intent intent) throws Exception {
        // startCommand delivers the intent. The helper returns only once the service has stopped
        // itself.
        DDFcmService service = Robolectric.buildService(DDFcmService.class, intent).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).isStoppedBySelf());
    }

    private void pushRegistration() throws Exception {
        PushRegistrationService service = Robolectric.buildService(PushRegistrationService.class).create().get();
        // onHandleWork runs on its own thread, which keeps the test thread free to idle the main
        // looper until that thread ends.
        Thread work = new Thread(() -> service.onHandleWork(new Intent()));
        work.start();
        await(() -> !work.isAlive());
    }

    private String api(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "push/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer t");
        if (body != null) {
            c.setDoOutput(true);
            // The JSON body carries the current app id and the given token.
            c.getOutputStream().write(("{\"app_id\":\"" + appId() + "\",\"token\":\"" + body + "\"}").getBytes());
        }
        // Reading the response sends the request. For an error status, HttpURLConnection throws
        // instead of returning a body.
        return new String(c.getInputStream().readAllBytes());
    }

    private String appId() {
        return EventConfigManager.getInstance(app).getAppId();
    }

    private String tokens() throws Exception {
        return api("GET", "tokens?app_id=" + appId(), null);
    }

    private void signIn(String storedToken) throws Exception {
        AppLauncher.launchUntil(MainTabActivity.class);
        app.getSharedPreferences("api_credentials", 0).edit().putString("access_token", "t").commit();
        prefs().edit().putString("user_id", "1001").commit();
        if (storedToken != null) {
            // The old token is both stored locally and registered on the stub, so a swap has to
            // replace it in both places.
            AppPreferences.setPushToken(app, storedToken);
            api("POST", "register", storedToken);
        }
    }

    /** A push payload shows a notification with its title and message. */
    @Test
    public void messageShowsNotification() throws Exception {
        fcm(new Intent(FirebaseMessaging.ACTION_MESSAGING_EVENT).putExtra("payload", "{\"title\":\"Keynote\",\"message\":\"Starts at 9\"}"));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Keynote", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Starts at 9", n.extras.getString(Notification.EXTRA_TEXT));
    }

    /** A new token replaces the old on the server and in the app; a failed registration keeps the stored one. */
    @Test
    public void newTokenReplacesOld() throws Exception {
        signIn("old");
        fcm(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "new"));
        assertEquals("new", AppPreferences.getPushToken(app));
        // The stub now lists only new, so old was removed from the server as well.
        assertEquals("{\"success\":true,\"data\":[\"new\"]}", tokens());
        server.stop();
        // With the stub stopped, registering newer fails and the stored token stays new.
        fcm(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "newer"));
        assertEquals("new", AppPreferences.getPushToken(app));
    }

    /** The registration service swaps the stored token for the fetched one. */
    @Test
    public void registrationServiceRegistersFetchedToken() throws Exception {
        signIn("old");
        pushRegistration();
        String token = FirebaseMessaging.getInstance().getToken();
        assertEquals(token, AppPreferences.getPushToken(app));
        assertEquals("{\"success\":true,\"data\":[\"" + token + "\"]}", tokens());
    }

    /** Nothing stored: nothing unregistered; unchanged token: no calls; failed registration keeps the stored token. */
    @Test
    public void registrationServiceRules() throws Exception {
        signIn(null);
        pushRegistration();
        // With no token stored, the first run just registers the fetched token and stores it.
        assertEquals(FirebaseMessaging.getInstance().getToken(), AppPreferences.getPushToken(app));
        pushRegistration();
        // The second run finds the token unchanged. A single ApiService log entry across both runs
        // shows that it made no further call.
        assertEquals(1, ShadowLog.getLogsForTag("ApiService").size());
        AppPreferences.setPushToken(app, "old");
        // Without credentials the registration fails, so the stored token old is kept.
        app.getSharedPreferences("api_credentials", 0).edit().clear().commit();
        pushRegistration();
        assertEquals("old", AppPreferences.getPushToken(app));
    }
}
