package me.welretor.ui.poll;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * What PollLoader delivers: a status and, when polls were found, the polls in query order.
 */
public class PollResult {

	public static final int STATUS_OK = 1;
	public static final int STATUS_ERROR = 2;
	public static final int STATUS_NO_POLLS = 3;

	public static class Columns {
		public static final String[] PROJECTION = {
				"poll_id", "poll_name", "poll_description", "poll_url", "poll_item_id", "poll_start_date", "poll_end_date"
		};
	}

	public static class Poll {
		public final String id;
		public final String name;
		public final String description;
		public final String url;
		public final String itemId;
		public final long startDate;
		public final long endDate;

		Poll(Cursor cursor) {
			id = cursor.getString(0);
			name = cursor.getString(1);
			description = cursor.getString(2);
			url = cursor.getString(3);
			itemId = cursor.getString(4);
			startDate = cursor.getLong(5);
			endDate = cursor.getLong(6);
		}
	}

	private final int status;
	private final List<Poll> polls = new ArrayList<>();

	public PollResult(int status) {
		this.status = status;
	}

	/**
	 * Reads every row from the cursor's current position on, which must be a row.
	 */
	public PollResult(Cursor cursor) {
		status = STATUS_OK;
		do {
			polls.add(new Poll(cursor));
		} while (cursor.moveToNext());
	}

	public int getStatus() {
		return status;
	}

	public List<Poll> getPolls() {
		return polls;
	}
}
