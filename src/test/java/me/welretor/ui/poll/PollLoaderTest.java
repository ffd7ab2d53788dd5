/*
 * Robolectric tests of the poll loader. Seven polls are inserted with start and end times offset
 * in hours from one fixed instant, and the loader is then queried for global, item and single
 * polls. A registered loader must deliver its results again after an insert into the global URI.
 * ids() flattens a result into its status code followed by its poll ids.
 */
package me.welretor.ui.poll;

import android.content.*;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;

import me.welretor.db.contract.PollUris;
import me.welretor.ui.poll.PollLoader.*;

import static me.welretor.db.dao.DDProviderTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollLoaderTest {
	private ContentResolver cr;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * h is one hour in milliseconds. now is fixed when the test object is built, so every poll's
	 * times are relative to the same instant.
	 */
	private final long h = 3600000, now = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		cr = open();
		poll("E", "e", -9, -1, "");
		poll("U", "u", 1, 2, "");
		poll("B", "B", -1, 1, "");
		poll("A", "a", -1, 1, "");
		poll("X", "x", -2, 1, "");
		poll("I2", "b", -1, 1, "I1");
		poll("I1", "a", -1, 1, "I1");
	}

	private void poll(String id, String name, int start, int end, String item) {
		cr.insert(PollUris.forPoll(id), cv("poll_id", id, "poll_name", name, "poll_start_date", now + start * h, "poll_end_date", now + end * h, "poll_item_id", item));
	}

	private PollResult load(QueryType t, String id) {
		return new PollLoader(app, new PollQuery(t, id, id)).loadPoll();
	}

	private static String ids(PollResult r) {
		String s = r.getStatus() + ":";
		for (PollResult.Poll p : r.getPolls()) s += " " + p.id;
		return s;
	}

	// The loader delivers global polls, running then upcoming then ended, and reloads on change.
	@Test
	public void globalPollsLoadOrderedAndReload() throws Exception {
		ArrayList<PollResult> got = new ArrayList<>();
		PollLoader loader = new PollLoader(app, new PollQuery(QueryType.GLOBAL, null, null));
		loader.registerListener(0, (l, r) -> {
			// got.add always returns true, so the insert happens only on the first delivery. The
			// content change then drives the second delivery.
			if (got.add(r) && got.size() == 1) cr.insert(PollUris.GLOBAL_URI, cv("poll_id", "N", "poll_start_date", now + 3 * h));
		});
		loader.startLoading();
		// Waits up to about 20 seconds of real time for two deliveries, draining the main looper
		// on each round.
		for (int i = 0; i < 2000 && got.size() < 2; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// X starts first among the running polls, then A (name a) comes before B (name B), which
		// only holds when names are compared ignoring case. I1 and I2 carry an item and stay out
		// of the global list.
		assertEquals("1: X A B U E", ids(got.get(0)));
		// N has no end date and starts in three hours, so it falls among the upcoming polls after
		// U, which starts in one hour.
		assertEquals("1: X A B U N E", ids(got.get(1)));
	}

	// Item and single poll queries; no poll gives status 3, a bad query status 2.
	@Test
	public void itemSinglePollAndErrorCodes() {
		// I1 and I2 share item I1 and come back ordered by name, a before b.
		assertEquals("1: I1 I2", ids(load(QueryType.ITEM, "I1")));
		assertEquals("1: U", ids(load(QueryType.SINGLE_POLL, "U")));
		assertEquals("3:", ids(load(QueryType.SINGLE_POLL, "none")));
		assertEquals("2:", ids(load(QueryType.ITEM, " ")));
	}
}
