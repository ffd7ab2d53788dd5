/*
 * Robolectric tests of the meeting request screen against a stub API server that is started and
 * stopped around each test. Helpers build an attendee intent, read a text view after draining the
 * looper, and drive the time picker to send the first offered slot. The tests follow a booking end
 * to end, including a second screen that loses the slot it loaded earlier. They also check
 * exhibitor intents whose details come from the local provider, and walk each error fragment
 * type's button, cancel entry and resulting back stack.
 */
package me.welretor.ui.requestmeeting;

import android.app.Activity;
import android.content.Intent;
import android.widget.*;
import androidx.fragment.app.Fragment;
import java.net.*;
import java.util.List;
import me.welretor.AppLauncher;
import me.welretor.ahpannualinternational1.R;
import me.welretor.analytics.Analytics;
import me.welretor.model.*;
import me.welretor.stub.ApiServerStub;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static android.os.Looper.getMainLooper;
import static me.welretor.ui.SettingsAndSurveyTest.*;
import static me.welretor.ui.requestmeeting.RequestMeetingActivity.CallingSource.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RequestMeetingActivityTest {
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	ApiServerStub server;

	@Before
	public void startServer() throws Exception {
		server = AppLauncher.startApiServer();
	}

	@After
	public void stopServer() {
		// The server is null when a test already stopped it, so it is not stopped twice.
		if (server != null) server.stop();
	}

	static Intent attendee() throws Exception {
		// org.json accepts the unquoted names and values, so the attendee gets user id 1002.
		return RequestMeetingActivity.createUserIntent(app(), new Attendee(new JSONObject("{user_id: 1002, first_name: Bob}")), USER_PROFILE);
	}

	static String text(Activity activity, int id) {
		// Runs queued main-thread work first so that the view shows its latest text.
		shadowOf(getMainLooper()).idle();
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Chooses the first time offered and sends the request; returns that time.
	static String sendFirstTime(Activity a) throws Exception {
		shadowOf(getMainLooper()).idle();
		a.findViewById(R.id.request_meeting_choose_time).performClick();
		shadowOf(getMainLooper()).idle();
		ListView times = a.findViewById(R.id.request_time_slots);
		// Clicking row 0 before the times have loaded would find no row.
		idleUntil(() -> times.getCount() > 0);
		times.performItemClick(null, 0, 0);
		a.findViewById(R.id.request_time_send).performClick();
		// The slot text is returned so callers can compare which time each request used.
		return (String) times.getItemAtPosition(0);
	}

	@Test // Attendee flow (after a rotation): the request goes to the API and the meeting opens; a time taken meanwhile is refused (type 1),
	// a new time is then chosen from fresh times; a failed call shows type 3.
	public void attendeeRequestBooksMeeting() throws Exception {
		unlock("{user_id: 1001}");
		// recreate() rebuilds the activity as a rotation would. Exactly one fragment afterwards
		// shows the restored screen did not add a second copy.
		RequestMeetingActivity a = Robolectric.buildActivity(RequestMeetingActivity.class, attendee()).setup().recreate().get();
		assertEquals(1, a.getSupportFragmentManager().getFragments().size());
		// This second screen loads availability now, before the first booking, so its first slot
		// is the one about to be taken.
		RequestMeetingActivity late = start(RequestMeetingActivity.class, attendee());
		idleUntil(() -> late.getScheduler().getAvailability().getValue() != null);
		assertEquals("Meeting with Bob", text(a, R.id.request_meeting_target));
		String taken = sendFirstTime(a);
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertTrue(text(start(MeetingDetailsFragmentActivity.class, opened), R.id.meeting_details_text).startsWith("Bob\n"));
		// Fetches the created meeting straight from the stub server, using the id of the request
		// handed to the details screen and the token the tests seed.
		URLConnection call = new URL(server.getBaseUrl() + "meetings/" + ((MeetingRequest) opened.getSerializableExtra("meeting_request")).getId()).openConnection();
		call.setRequestProperty("Authorization", "Bearer t");
		// The invitee is the attendee's id 1002, not the signed-in user's 1001.
		assertEquals("1002", new JSONObject(IOUtils.toString(call.getInputStream(), "UTF-8")).getJSONObject("data").getString("invitee_id"));

		// The late screen still offers the taken slot first, because its availability predates the
		// booking.
		assertEquals(taken, sendFirstTime(late));
		idleUntil(() -> late.findViewById(R.id.try_again_option) != null);
		assertEquals("Choose a new time", text(late, R.id.try_again_option));
		late.findViewById(R.id.try_again_option).performClick();
		idleUntil(() -> late.getScheduler().getAvailability().getValue() != null);
		// Stopping the server makes the next send fail. Setting it to null keeps the @After hook
		// from stopping it again.
		server.stop();
		server = null;
		// After Choose a new time, the fresh availability no longer offers the taken slot first.
		assertNotEquals(taken, sendFirstTime(late));
		idleUntil(() -> late.findViewById(R.id.message) != null);
		assertEquals("The meeting request could not be synced. Please try again later.", text(late, R.id.message));
		assertNull(shadowOf(late).getOptionsMenu().findItem(R.id.cancel));
	}

	@Test // Missing exhibitor details come from the provider; calling source code 1 is EXHIBITOR_PROFILE; no staff ends the screen.
	public void exhibitorIntentLoadsMissingDetails() throws Exception {
		unlock("{}");
		insert("item/list/x", "id", "ex1", "name", "Acme");
		insert("booth/b1", "booth_item_id", "ex1", "booth_name", "B12");
		for (String name : new String[]{"Young", "adams"}) {
			// Young is inserted before adams. The spinner's first entry adams then shows staff are
			// sorted by last name ignoring case, since Y precedes a in plain character order.
			insert("user", "user_id", name, "last_name", name);
			insert("user_exhibitor_mapping", "mapping_id", name, "user_id", name, "item_id", "ex1");
		}
		RequestMeetingActivity a = start(RequestMeetingActivity.class,
				RequestMeetingActivity.createExhibitorIntent(app(), "o1", "ex1", null, null, null, EXHIBITOR_PROFILE));
		idleUntil(() -> a.getScheduler() != null);
		assertEquals("Acme, booth B12", text(a, R.id.request_meeting_target));
		assertEquals("adams", ((Spinner) a.findViewById(R.id.request_meeting_staff)).getItemAtPosition(0));
		a.findViewById(R.id.request_meeting_choose_time).performClick();
		List<Analytics.Event> events = Analytics.getRecordedEvents();
		// The Source property of the last recorded event carries the calling source's name.
		assertEquals("EXHIBITOR_PROFILE", events.get(events.size() - 1).getProperties().get("Source"));
		assertEquals(USER_PROFILE, RequestMeetingActivity.CallingSource.fromCode(7));
		RequestMeetingActivity noStaff = start(RequestMeetingActivity.class,
				RequestMeetingActivity.createExhibitorIntent(app(), "o2", "ex2", null, null, "Solo", EXHIBITOR_PROFILE));
		idleUntil(noStaff::isFinishing);
		// One more drain runs any transaction still queued when the activity finished, so the
		// empty check is final.
		shadowOf(getMainLooper()).idle();
		assertTrue(noStaff.getSupportFragmentManager().getFragments().isEmpty());
	}

	@Test // Each error type's button and cancel menu, and where its button leads.
	public void errorTypes() throws Exception {
		// Expected button text for types 1 to 5. An empty string means the button is hidden.
		String[] buttons = {"Choose a new time", "Try again", "Try again", "OK", ""};
		// Back-stack entries left after the click for each type, or -1 where the activity
		// finishes. Three entries start the stack: type 1 pops to the first time fragment, type 2
		// pops only the error, and type 5 leaves all 3.
		int[] left = {1, 2, 1, -1, 3};
		unlock("{}");
		for (int type = 1; type <= 5; type++) {
			RequestMeetingActivity a = start(RequestMeetingActivity.class, attendee());
			MeetingRequest request = new MeetingRequest(null, null);
			for (Fragment f : new Fragment[]{RequestTimeFragment.newInstance(request, false),
					RequestTimeFragment.newInstance(request, false), RequestErrorFragment.newInstance("T", "M", request, type)}) {
				a.getSupportFragmentManager().beginTransaction().replace(R.id.root_container, f).addToBackStack(null).commit();
			}
			shadowOf(getMainLooper()).idle();
			TextView button = a.findViewById(R.id.try_again_option);
			assertEquals(buttons[type - 1], button.isShown() ? button.getText().toString() : "");
			// Only types 3 and 4 lack the cancel menu item.
			assertEquals(type != 3 && type != 4, shadowOf(a).getOptionsMenu().findItem(R.id.cancel) != null);
			button.performClick();
			shadowOf(getMainLooper()).idle();
			assertEquals(left[type - 1], a.isFinishing() ? -1 : a.getSupportFragmentManager().getBackStackEntryCount());
		}
	}
}
