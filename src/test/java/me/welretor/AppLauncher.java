package me.welretor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import me.welretor.stub.ApiServerStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: starts the API stand-in with the app pointed at it, and follows the app from its
 * launcher through each activity it starts, as a user's device would.
 */
public final class AppLauncher {

    private AppLauncher() {
    }

    /** Starts the API stand-in on a free loopback port and stores its url as the app's API setting. */
    public static ApiServerStub startApiServer() throws IOException {
        ApiServerStub server = new ApiServerStub(0);
        server.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api_base_url", server.getBaseUrl()).commit();
        return server;
    }

    /** Starts the launcher activity and follows started activities until one of the given class shows. */
    public static <T extends Activity> T launchUntil(Class<T> target) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            if (next != null) {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                activity = Robolectric.buildActivity(type.asSubclass(Activity.class), next).setup().get();
                if (type == target) {
                    return target.cast(activity);
                }
            }
            // Lets posted and delayed work on the main thread run, as time passes on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        throw new AssertionError("the app stopped at " + activity + " before " + target.getSimpleName());
    }
}
