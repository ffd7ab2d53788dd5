/*
 * Robolectric test of the exhibitor grid screen's two intents: one lists the items of a filter and
 * the other lists the items at a location within a list. Rows are inserted through shared helpers
 * and the activity is built once per intent. grid() waits until the grid has rows, then renders
 * the title followed by each row's third cursor column.
 */
package me.welretor.ui.exhibitor;

import android.content.Intent;
import android.database.Cursor;
import android.widget.GridView;
import me.welretor.ahpannualinternational1.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import static me.welretor.ui.SettingsAndSurveyTest.*;
import static me.welretor.ui.exhibitor.ExhibitorGridFragmentActivity.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorGridFragmentActivityTest {
	static String grid(Intent intent) throws Exception {
		ExhibitorGridFragmentActivity a = Robolectric.buildActivity(ExhibitorGridFragmentActivity.class, intent).setup().get();
		GridView grid = a.findViewById(R.id.exhibitor_grid);
		idleUntil(() -> grid.getCount() > 0);
		String shown = a.getTitle() + ":";
		// Column 2 of each row is read as the shown name, so the joined order also checks the
		// sorting.
		for (int i = 0; i < grid.getCount(); i++) shown += " " + ((Cursor) grid.getItemAtPosition(i)).getString(2);
		return shown;
	}

	@Test // Exhibitors of a filter, or at a location in a list (no start time), by name.
	public void exhibitorsOfFilterOrLocation() throws Exception {
		unlock(null);
		for (String id : new String[]{"Beta", "alpha", "gamma"}) {
			insert("item/list/x", "id", id, "name", id, "location", "B", "list_id", "l" + id.length());
			// The == check compares references. The loop variable holds the same interned
			// literals, so only gamma gets f2.
			insert("filter_reference", "item_id", id, "filter_id", id == "gamma" ? "f2" : "f1");
		}
		insert("item/list/x", "id", "talk", "name", "Talk", "location", "B", "list_id", "l5", "start_time", 5);
		insert("filter_reference", "item_id", "talk", "filter_id", "f1");
		// Expecting alpha before Beta shows the sort ignores case. gamma sits in f2 and talk has a
		// start time, so both are left out.
		assertEquals("Hall: alpha Beta", grid(createFilterIntent(app(), "Hall", "f1")));
		// alpha and gamma have five-letter ids, so they land in list l5. Beta is in l4, and talk,
		// though in l5, is dropped for its start time.
		assertEquals("B: alpha gamma", grid(createLocationIntent(app(), "B", "l5")));
	}
}
