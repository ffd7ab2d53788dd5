/*
 * Tests the settings screen and surveys in a Robolectric app wired to a local API stub. Several
 * helpers are static for use by other tests. idleUntil polls the main looper with a 15 second
 * limit, set resets static fields by reflection, unlock drops cached encrypted stores and the
 * database instance before waiting for a key and signing in, and insert writes provider rows by
 * path. open installs a cloud config before building MainTabActivity and takes its first fragment
 * as the settings screen, so every config change needs a new activity. tearDown stops any stub and
 * clears the config so later tests see none.
 */
package me.welretor.ui;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.*;
import androidx.lifecycle.LiveData;
import androidx.preference.CheckBoxPreference;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import me.welretor.*;
import me.welretor.activity.MainTabActivity;
import me.welretor.ahpannualinternational1.R;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.db.dao.*;
import me.welretor.events.EventSelectedEvent;
import me.welretor.model.SurveyQuestion;
import me.welretor.stub.ApiServerStub;
import me.welretor.ui.onboarding.OnBoardingFlowActivity;
import me.welretor.ui.survey.SurveyActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.prefs.EncryptedPreferences;
import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndSurveyTest {
	ApiServerStub server;
	/**
	 * The last EventSelectedEvent received by on. It is set only while the test is registered on
	 * the bus.
	 */
	Object posted;

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void idleUntil(BooleanSupplier done) throws Exception {
		// The time limit is asserted inside the loop. Each round advances the looper clock by 50
		// ms, so delayed posts run as well.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue(System.currentTimeMillis() < end);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// A field holding a map is emptied in place and value is ignored. Any other field is set
		// to value, so passing null drops a cached instance.
		if (field.get(null) instanceof Map) ((Map<?, ?>) field.get(null)).clear();
		else field.set(null, value);
	}

	// Drops stores of earlier tests, unlocks as SecretKeyViewModel does, signs in.
	public static SharedPreferences unlock(String user) throws Exception {
		set(EncryptedPreferences.class, "stores", null);
		set(DatabaseHelper.class, "instance", null);
		LiveData<Boolean> ready = new SecretKeyViewModel(app()).getKeyReady();
		// Waits until the key LiveData has any value, true or false.
		idleUntil(() -> ready.getValue() != null);
		app().getSharedPreferences("api_credentials", 0).edit().putString("access_token", "t").commit();
		SharedPreferences prefs = EncryptedPreferences.getSharedPreferences(app(), AppPreferences.getPreferencesName(app()));
		// The user id is always 1001. user is the current-user text to store, JSON in
		// configRemovesAgendaAndMessaging.
		if (user != null) prefs.edit().putString("user_id", "1001").putString("current_user", user).commit();
		return prefs;
	}

	public static void insert(String path, Object... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		// path is relative to the provider's base uri, for example item/list/l in
		// settingsFromLauncher.
		app().getContentResolver().insert(Uri.withAppendedPath(DDProvider.ProviderConstants.baseUri, path), values);
	}

	static PreferencesFragment open(String config) throws Exception {
		set(CloudConfigFileManager.class, "config", config == null ? null : new JSONObject(config));
		return settings(Robolectric.setupActivity(MainTabActivity.class));
	}

	static PreferencesFragment settings(MainTabActivity main) {
		// Takes the first fragment the activity holds to be the settings fragment.
		return (PreferencesFragment) main.getSupportFragmentManager().getFragments().get(0);
	}

	static SurveyActivity survey(String itemId, SurveyQuestion... questions) {
		return Robolectric.buildActivity(SurveyActivity.class,
				SurveyActivity.createIntent(app(), new ArrayList<>(Arrays.asList(questions)), itemId, "a1")).setup().get();
	}

	static MenuItem answer(SurveyActivity survey, String text) {
		((EditText) survey.findViewById(R.id.survey_question_response)).setText(text);
		// Returns the submit item so callers can check whether it is enabled for this text.
		return shadowOf(survey).getOptionsMenu().findItem(R.id.menu_submit_response);
	}

	JSONArray responses(String surveyId) throws Exception {
		URLConnection call = new URL(server.getBaseUrl() + "surveys/" + surveyId + "/responses").openConnection();
		call.setRequestProperty("Authorization", "Bearer t");
		// Reads the responses the stub recorded for the survey from the data array of its answer.
		return new JSONObject(IOUtils.toString(call.getInputStream(), "UTF-8")).getJSONArray("data");
	}

	@Subscribe
	public void on(EventSelectedEvent event) {
		posted = event;
	}

	@After
	public void tearDown() throws Exception {
		if (server != null) server.stop();
		set(CloudConfigFileManager.class, "config", null);
	}

	@Test // Settings from the launcher: agenda alarms, beacon service, pages, event switch.
	public void settingsFromLauncher() throws Exception {
		set(EncryptedPreferences.class, "stores", null);
		MainTabActivity main = AppLauncher.launchUntil(MainTabActivity.class);
		PreferencesFragment f = settings(main);
		// A favorite item that starts an hour from now. Its alarm is expected 900000 ms, or 15
		// minutes, before the start.
		long start = System.currentTimeMillis() + 3_600_000;
		insert("item/list/l", "id", "fav", "start_time", start, "is_favorite", 1);
		// The first click starts a CANCEL intent and the second a CREATE intent. Each intent is
		// run through AgendaAlarmService by hand, so the alarm is scheduled before it is checked.
		for (String action : new String[]{"CANCEL", "CREATE"}) {
			f.findPreference("agenda_notifications").performClick();
			Intent intent = shadowOf(app()).getNextStartedService();
			assertEquals(action, intent.getAction());
			Robolectric.buildIntentService(AgendaAlarmService.class, intent).create().handleIntent();
		}
		assertEquals(start - 900_000, shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);

		// With these permissions granted, clicking the beacon preference is expected to start
		// BeaconService.
		shadowOf(app()).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_SCAN",
				"android.permission.POST_NOTIFICATIONS");
		CheckBoxPreference beacon = f.findPreference("beacon_notifications");
		beacon.performClick();
		assertTrue(shadowOf(app()).getNextStartedService().getComponent().getClassName().endsWith("BeaconService"));
		// Turning the stored flag off outside the screen unticks the checkbox once the looper
		// runs.
		AppPreferences.setBeaconNotificationsEnabled(app(), false);
		shadowOf(getMainLooper()).idle();
		assertFalse(beacon.isChecked());

		f.findPreference("terms_of_service").performClick();
		assertEquals("https://welretor.me/terms", shadowOf(app()).getNextStartedActivity().getStringExtra("url"));

		EventBus.getDefault().register(this);
		f.findPreference("switch_event").performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// The event switch starts onboarding for a result, with request code 4.
		assertEquals(4, request.requestCode);
		Activity onBoarding = Robolectric.buildActivity(OnBoardingFlowActivity.class, request.intent).setup().get();
		((ListView) onBoarding.findViewById(R.id.onboarding_events)).performItemClick(null, 1, 1);
		assertEquals("ahpannualinternational1-workshops", EventConfigManager.getInstance(app()).getSelectedEventId());
		assertEquals(new EventSelectedEvent("ahpannualinternational1-workshops", true), posted);
		// Handing onboarding's result back to main makes main finish.
		shadowOf(main).receiveResult(request.intent, shadowOf(onBoarding).getResultCode(), null);
		assertTrue(main.isFinishing());
	}

	@Test // No agenda without session notifications, no messaging without a flag; updateUser.
	public void configRemovesAgendaAndMessaging() throws Exception {
		server = AppLauncher.startApiServer();
		// The stored current user has only user_id, so the last name checked later must come from
		// the API's answer.
		unlock("{user_id: 1001}");
		// With session notifications off, the agenda preference is dropped. A config without
		// enable_direct_messaging drops the messaging category.
		PreferencesFragment f = open("{session_notifications_enabled: false}");
		assertNull(f.findPreference("agenda_notifications"));
		assertNull(f.findPreference("messaging_category"));
		CheckBoxPreference allow = open("{enable_direct_messaging: true}").findPreference("allow_private_messages");
		allow.performClick();
		// Waits until the latest dialog closes, which marks the end of the call.
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(allow.isChecked());
		assertEquals("Anderson", WelreTorApplication.getCurrentUser(app()).getLastName());
		// A fresh settings screen still shows the box ticked, so the value was stored and not only
		// toggled in the view.
		assertTrue(((CheckBoxPreference) open("{enable_direct_messaging: true}").findPreference("allow_private_messages")).isChecked());
	}

	@Test // Follower privacy is stored only when the API answers true.
	public void privacySettingsNotStoredOnFalseAnswer() throws Exception {
		// An ad-hoc server on a free loopback port that answers every path with success true and
		// data false.
		HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		api.createContext("/", call -> {
			call.sendResponseHeaders(200, 0);
			call.getResponseBody().write("{success: true, data: false}".getBytes());
			call.close();
		});
		api.start();
		unlock(null);
		// The app's API base url is pointed at that server through the default preferences.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("api_base_url", "http://127.0.0.1:" + api.getAddress().getPort() + "/api/").commit();
		PreferencesFragment f = open("{}");
		f.findPreference("push_to_followers").performClick();
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		api.stop(0);
		assertNull(AppPreferences.getPrivacySettings(app()));
		// With the stub answering again, the second click stores the privacy settings, and push to
		// followers is false in them.
		server = AppLauncher.startApiServer();
		f.findPreference("receive_from_followers").performClick();
		idleUntil(() -> AppPreferences.getPrivacySettings(app()) != null);
		assertFalse(AppPreferences.getPrivacySettings(app()).isPushToFollowers());
	}

	@Test // Survey: no submit for blank text; one question sent alone, two in a response set.
	public void surveyAnswersSubmitted() throws Exception {
		server = AppLauncher.startApiServer();
		SharedPreferences prefs = unlock(null);
		SurveyActivity survey = survey(null, new SurveyQuestion("q1", "s1", "Name?", null));
		// Text made only of whitespace leaves submit disabled.
		assertFalse(answer(survey, "  ").isEnabled());
		assertTrue(answer(survey, "Ann").isEnabled());
		shadowOf(survey).clickMenuItem(R.id.menu_submit_response);
		idleUntil(survey::isFinishing);
		// The response to a single question has no response_set_id.
		assertFalse(responses("s1").getJSONObject(0).has("response_set_id"));

		SurveyActivity pair = survey("i1", new SurveyQuestion("q2", "s2", "Why?", null), new SurveyQuestion("q3", "s2", "How?", "Tell"));
		// Each submit answers the current question, and the activity finishes after the second
		// answer.
		for (String text : new String[]{"Because", "Well"}) {
			answer(pair, text);
			shadowOf(pair).clickMenuItem(R.id.menu_submit_response);
			shadowOf(getMainLooper()).idle();
		}
		idleUntil(pair::isFinishing);
		JSONArray sent = responses("s2");
		assertEquals("q3", sent.getJSONObject(1).get("question_id"));
		// The two answers share one response set id, and the second answer is for q3.
		assertEquals(sent.getJSONObject(0).get("response_set_id"), sent.getJSONObject(1).get("response_set_id"));
		// Completion keys join the survey id and the item id, with an empty item id for the first
		// survey, as in survey_completed_s1_. These are the only keys because unlock(null) stored
		// no user.
		assertEquals(Set.of("survey_completed_s1_", "survey_completed_s2_i1"), prefs.getAll().keySet());
	}
}
