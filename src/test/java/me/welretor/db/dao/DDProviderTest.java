/*
 * Tests DDProvider through the application's ContentResolver: inserts, queries, updates, deletes,
 * joined reads behind contract uris, conflict rules for repeated ids, and batches. open is also
 * used by other tests through a static import. It runs EncryptionSetupActivity, waits until that
 * activity starts another one, then clears all data through the event_changed uri, so every test
 * starts with empty tables. The helpers keep the tests compact: cv pairs keys with string values,
 * ins returns the inserted uri's last segment, q joins one column's values with spaces, and u
 * builds a path under the provider's base uri.
 */
package me.welretor.db.dao;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.ArrayList;
import java.util.Arrays;

import me.welretor.db.contract.*;
import me.welretor.ui.EncryptionSetupActivity;

import static me.welretor.db.dao.DDProvider.ProviderConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DDProviderTest {
	private ContentResolver cr;

	/** Unlocks the database through the encryption setup and empties it. */
	public static ContentResolver open() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(EncryptionSetupActivity.class).setup();
		Intent next = null;
		// Polls up to 4000 times at 20 ms, about 80 seconds, and idles the main looper so work
		// posted by the setup can run. assertNotNull fails the caller if no next activity was ever
		// started.
		for (int i = 0; i < 4000 && next == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		// This delete empties every table, as insertQueryUpdateDelete checks, so no rows remain
		// from an earlier test.
		app.getContentResolver().delete(eventChangedUri, null, null);
		return app.getContentResolver();
	}

	public static ContentValues cv(Object... kv) {
		ContentValues v = new ContentValues();
		// Keys sit at even indexes, each followed by its value, and every value is stored as a
		// string, so cv("rating", 4) puts "4". An odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], String.valueOf(kv[i + 1]));
		return v;
	}

	@Before
	public void setUp() throws Exception {
		cr = open();
	}

	private String ins(Uri u, Object... kv) {
		// A rejected insert gives a uri ending in -1, which the duplicate tests compare against.
		return cr.insert(u, cv(kv)).getLastPathSegment();
	}

	private String q(Uri u, String col, String... sa) {
		// Only the first optional argument is used, as the selection, and the queried column is
		// passed as the sort order. An empty cursor gives an empty string.
		Cursor c = cr.query(u, new String[]{col}, sa.length > 0 ? sa[0] : null, null, col);
		String s = "";
		while (c.moveToNext()) s += " " + c.getString(0);
		c.close();
		return s.trim();
	}

	private static Uri u(String p) {
		return Uri.parse(baseUri + "/" + p);
	}

	// Rows inserted, read, updated and deleted through the resolver; the event_changed delete empties every table.
	@Test
	public void insertQueryUpdateDelete() {
		// The returned segment is the id value I1, not a numeric row id.
		assertEquals("I1", ins(OfferUris.CONTENT_URI, "id", "I1", "name", "Key"));
		assertEquals("Key", q(OfferUris.buildItemUri("I1"), "name"));
		ins(LeadUris.CONTENT_URI, "lead_id", "L1", "lead_notes", "old");
		assertEquals(1, cr.update(LeadUris.CONTENT_URI, cv("lead_notes", "new"), "lead_id = ?", new String[]{"L1"}));
		assertEquals("new", q(LeadUris.buildLeadUri("L1"), "lead_notes"));
		ins(u("surveys"), "survey_id", "SV-2");
		assertEquals(1, cr.update(u("surveys/SV-2"), cv("survey_completed", 1), "survey_id = ?", new String[]{"SV-2"}));
		ins(u("item_ratings"), "item_id", "I1");
		assertEquals(1, cr.update(u("item_ratings"), cv("rating", 4), "item_id = ?", new String[]{"I1"}));
		assertEquals(1, cr.delete(OfferUris.buildItemUri("I1"), null, null));
		// The event_changed delete reports 0 rows, yet the loop below finds every table empty
		// afterwards.
		assertEquals(0, cr.delete(eventChangedUri, null, null));
		// react_query_local with a table parameter runs the count(*) query against that table,
		// once for each entry of DatabaseHelper.TABLES.
		for (String t : DatabaseHelper.TABLES)
			assertEquals(t, "0", q(u("react_query_local?table=" + t), "count(*)"));
	}

	// Contract uris reach their codes: meeting request and suggestion reads, list files in the list's sort order.
	@Test
	public void contractUrisReachTheirRows() {
		ins(OfferUris.CONTENT_URI, "id", "E1");
		ins(BoothUris.buildBoothUri("B1"), "booth_id", "B1", "booth_name", "Hall 3", "booth_item_id", "E1");
		ins(UserUris.CONTENT_URI, "user_id", "U1", "first_name", "Ann");
		ins(UserUris.MENTION_URI, "user_id", "U2", "first_name", "Andy");
		ins(UserUris.MENTION_URI, "user_id", "U3", "first_name", "Bob", "last_name", "Anders");
		ins(StaffUris.CONTENT_URI, "mapping_id", "M1", "user_id", "U1", "item_id", "E1");
		// Reading booth.booth_name through the offer's exhibitor uri shows that the booth row with
		// booth_item_id E1 is joined in.
		assertEquals("Hall 3", q(OfferUris.forExhibitor("E1"), "booth.booth_name"));
		assertEquals("U1", q(StaffUris.forExhibitor("E1"), "user.user_id"));
		// Searching for an while excluding U1 matches U2 by first name Andy and U3 by last name
		// Anders. U1 is left out even though its first name Ann also matches.
		assertEquals("U2 U3", q(UserUris.forQuery("an", Arrays.asList("U1")), "user.user_id"));
		ins(HashtagUris.CONTENT_URI, "name", "fun", "usage_count", 3);
		ins(HashtagUris.CONTENT_URI, "name", "funny", "usage_count", 9);
		// funny, used 9 times, comes before fun, used 3 times, so the results are not in name
		// order.
		assertEquals("funny fun", q(HashtagUris.forQuery("fun"), "name"));
		String s = "";
		// Every list holds the same two files, differing only in name and display order, and its
		// sort value is l. Lists 0 and 2 return A before b, while list 1 returns b before A.
		for (int l = 0; l < 3; l++) {
			ins(ListUris.CONTENT_URI, "list_id", l, "sort", l);
			for (int n = 1; n < 3; n++) {
				// n of 1 picks b and n of 2 picks A, so the file ids run 0b, 0A, 1b, 1A and so on.
				char f = "bA".charAt(n - 1);
				ins(FileUris.CONTENT_URI, "file_id", "" + l + f, "file_list_id", l, "file_name", f, "file_display_order", n, "file_created_at", n);
			}
			s += q(u("file/list/" + l), "file_id") + " ";
		}
		assertEquals("0A 0b 1b 1A 2A 2b ", s);
	}

	// Replace keeps the stored feed flag; the feed takes incomplete users' rows and listed types, ANDing a selection with all of it.
	@Test
	public void activityFeedFlagAndSelection() {
		Uri a = ActivityUris.CONTENT_URI;
		ins(UserUris.CONTENT_URI, "user_id", "U1", "is_complete", 0);
		ins(UserUris.CONTENT_URI, "user_id", "U2", "is_complete", 1);
		ins(a, "activity_id", "A1", "activity_group_id", 1, "source_user_id", "U2", "type", 2, "shown_on_default_activity_feed", 1);
		// A second insert of A1 without the flag replaces the text, but the check below shows it
		// keeps the flag value 1 from the first insert.
		ins(a, "activity_id", "A1", "activity_group_id", 1, "source_user_id", "U2", "type", 2, "activity_text", "new");
		ins(a, "activity_id", "A2", "source_user_id", "U1", "type", 0);
		ins(a, "activity_id", "A3", "source_user_id", "U2", "type", 0, "shown_on_default_activity_feed", 1);
		assertEquals("new 1", q(u("activity/A1"), "activity_text") + " " + q(u("activity/A1"), "shown_on_default_activity_feed"));
		// A2 is included through its incomplete user U1 and A1 through its type 2. A3, from the
		// complete user U2 with type 0, is left out.
		assertEquals("A1 A2", q(u("new_activity"), "activity.activity_id"));
		String sel = "shown_on_default_activity_feed = 1";
		// ANDing the flag selection leaves only A1, because A2 never had the flag set.
		assertEquals("A1", q(u("new_activity"), "activity.activity_id", sel));
		// The count uri applies the same rules and the same selection, which gives 1.
		assertEquals("1", q(u("activity_feed_item_count"), "count(*)", sel));
	}

	// A stored lead is replaced only while temporary, a beacon message only while unseen.
	@Test
	public void leadAndBeaconMessageDuplicates() {
		Uri l = LeadUris.CONTENT_URI, b = BeaconMessageUris.CONTENT_URI;
		ins(l, "lead_id", "L1", "lead_notes", "temp", "lead_is_temp", 1);
		ins(l, "lead_id", "L1", "lead_notes", "full");
		// After the full insert cleared the temporary state, the third insert is rejected and the
		// row keeps full.
		assertEquals("-1", ins(l, "lead_id", "L1", "lead_notes", "again"));
		assertEquals("full", q(LeadUris.buildLeadUri("L1"), "lead_notes"));
		ins(b, "beacon_message_id", "M1", "message_title", "one");
		ins(b, "beacon_message_id", "M1", "message_title", "two");
		// Before this update a duplicate replaced the message, one becoming two. After the
		// messages are marked seen, the next duplicate is rejected.
		cr.update(u("beacon_messages/update_beacons"), cv("has_seen", 1), null, null);
		assertEquals("-1", ins(b, "beacon_message_id", "M1", "message_title", "three"));
		assertEquals("two", q(BeaconMessageUris.buildBeaconMessageUri("M1"), "message_title"));
	}

	// A batch skips a non-database failure, stops at a database error and keeps the rows before it.
	@Test
	public void batchStopsAtDatabaseError() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		Uri p = PollUris.CONTENT_URI;
		for (Uri o : new Uri[]{p, eventChangedUri, p, p, p})
			ops.add(ContentProviderOperation.newInsert(o).withValue("poll_id", ops.size() % 3).build());
		ContentProviderResult[] r = cr.applyBatch(authority, ops);
		assertTrue(r[0] != null && r[1] == null && r[2] != null && r[3] == null && r[4] == null);
		assertEquals("0 2", q(u("react_query_local?table=poll"), "poll_id"));
	}
}
