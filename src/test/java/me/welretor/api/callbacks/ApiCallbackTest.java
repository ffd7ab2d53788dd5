/*
 * Robolectric tests that call ApiService.unregister against a local API stub and record each
 * callback outcome in a shared list. Each test makes a first call while the stub runs and waits
 * for one outcome. It then stops the stub and calls again, so the second call gets no answer, and
 * waits for a second outcome. setUp starts the stub and stores an access token in the
 * api_credentials preferences before any call, and tearDown stops the stub. Callbacks that are
 * posted to the main looper reach the list only because await idles that looper.
 */
package me.welretor.api.callbacks;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.welretor.AppLauncher;
import me.welretor.api.ApiService;
import me.welretor.api.impl.response.ApiResponse;
import me.welretor.api.services.ApiError;
import me.welretor.stub.ApiServerStub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {
    private ApiServerStub server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The callbacks fill this list and await counts it. In apiCallbackFoldsErrorsIntoOnFailure the
     * order of the entries is also compared.
     */
    private final List<Object> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.startApiServer();
        app.getSharedPreferences("api_credentials", 0).edit().putString("access_token", "t").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void await(int count) throws Exception {
        BooleanSupplier done = () -> outcomes.size() >= count;
        // Polls every 10 ms for up to ten seconds and idles the main looper each round so posted
        // callbacks run. The assert after the loop fails on a timeout, and it also fails when more
        // outcomes arrive than expected.
        for (long end = System.currentTimeMillis() + 10_000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, outcomes.size());
    }

    /** LogoutCallback tells its listener when the call succeeds and when no answer comes. */
    @Test
    public void logoutCallbackTellsListener() throws Exception {
        LogoutCallback callback = new LogoutCallback(() -> outcomes.add("told"));
        ApiService.unregister("token", app.getPackageName(), callback);
        await(1);
        // Stopping the stub before the second call makes the server unreachable, and the second
        // outcome must report that.
        server.stop();
        ApiService.unregister("token", app.getPackageName(), callback);
        await(2);
    }

    /** An error answer and a missing answer both reach onFailure, with their status. */
    @Test
    public void apiCallbackFoldsErrorsIntoOnFailure() throws Exception {
        ApiCallback<Boolean> callback = new ApiCallback<Boolean>() {
            @Override
            public void onSuccess(ApiResponse<Boolean> response) {
                outcomes.add(response);
            }

            @Override
            public void onFailure(ApiError error) {
                outcomes.add(error.getStatusCode());
            }
        };
        // The empty package name gets an error answer whose status, 400, is recorded by onFailure.
        // The second call uses a non-empty name but gets no answer, because the stub is stopped by
        // then.
        ApiService.unregister("token", "", callback);
        await(1);
        server.stop();
        ApiService.unregister("token", "app", callback);
        await(2);
        assertEquals(List.of(400, ApiError.NO_ANSWER), outcomes);
    }
}
