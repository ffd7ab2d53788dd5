package me.welretor.ui.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import me.welretor.db.contract.PollUris;
import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;

import org.apache.a.d.a.g_2;

/**
 * Loads one PollResult for a PollQuery. While the loader runs, a content observer is kept
 * registered on the same URI that is queried.
 */
public class PollLoader extends androidx.g.b.a_2 {

	private static final String logTag = ClassTags.forClass(PollLoader.class);

	public enum QueryType {
		GLOBAL, ITEM, SINGLE_POLL
	};

	public static class PollQuery {
		protected QueryType type;
		protected String pollId, itemId;

		public PollQuery(QueryType type, String pollId, String itemId) {
			this.type = type;
			this.pollId = pollId;
			this.itemId = itemId;
		}
	}

	/**
	 * Holds its loader and passes every change notification on to it. new Handler() binds to the
	 * looper of the thread that builds the observer, so onChange is posted to that thread.
	 */
	private static class PollObserver extends ContentObserver {
		PollLoader owner;

		public PollObserver(PollLoader owner) {
			super(new Handler());
			this.owner = owner;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			owner.B();
		}
	}

	
        @Override public void b(Object arg0) {
            deliverPoll((PollResult) arg0);
        }

        @Override public Object d() {
            return loadPoll();
        }

        private PollObserver observer;
	private PollResult pollData;
	private PollQuery query;

	public PollLoader(Context context, PollQuery q) {
            super(context);
            query = q;
        }

	/**
	 * Never returns null. queryPoll sets a result on every path, and any exception escaping it,
	 * including one thrown by the query itself, is logged and mapped to PollResult(2).
	 */
	public PollResult loadPoll() {
		PollResult result = null;
		try {
			ContentResolver cr = m().getContentResolver();
			result = queryPoll(cr);
		} catch (Exception e) {
			AppLog.error(logTag, e.getMessage(), e);
			result = new PollResult(2);
		}
		return result;
	}

	public void deliverPoll(PollResult list) {
		if (q()) {
			if (list != null) {
				return;
			}
		}

		pollData = list;

		if (o()) {
			super.b(list);
		}

	}

	/**
	 * Any cached result is delivered first. The observer is registered only once per start,
	 * because k() clears it. A load is started when y() is true or nothing is cached yet.
	 */
	@Override
	protected void i() {

		if (pollData != null) {
			deliverPoll(pollData);
		}

		if (observer == null) {
			observer = new PollObserver(this);
			m().getContentResolver().registerContentObserver(buildQueryUri(),
					false, observer);
		}

		if (y() || pollData == null) {
  			t();
		}
	}

	@Override
	protected void j() {
		s();
	}

	/**
	 * Drops the cached result and unregisters the observer, so the next start registers a fresh
	 * one.
	 */
	@Override
	protected void k() {
		super.k();
		j();

		if (pollData != null) {
			pollData = null;
		}

		if (observer != null) {
			m().getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}

	}

	private PollResult queryPoll(ContentResolver cr) {

		// In the sort below, strftime('%s') joined with the last three characters of
		// strftime('%f') gives epoch milliseconds as text. For example, seconds "1000" and "%f" of
		// "07.250" give "1000250".
		PollResult result = null;

		// running polls first, then upcoming ones, then ended ones
		Cursor cursor = cr.query(buildQueryUri(), PollResult.Columns.PROJECTION, null, null,
				"CASE WHEN poll_end_date < strftime('%s','now') || substr(strftime('%f','now'),4) THEN 3 WHEN poll_start_date > strftime('%s','now') || substr(strftime('%f','now'),4) THEN 2 ELSE 1 END, poll_start_date ASC, poll_name COLLATE NOCASE, poll_name DESC");

		// A null cursor and an empty cursor both give PollResult(3); a read failure gives
		// PollResult(2). The cursor is closed on every path.
		try {
			if (cursor == null) {
				result = new PollResult(3);
			} else {
				if (cursor.moveToFirst()) {
					result = new PollResult(cursor);
				} else {
					result = new PollResult(3);

				}
			}
		} catch (Exception e) {
			AppLog.error(logTag, e.getMessage(), e);
			result = new PollResult(2);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * SINGLE_POLL and ITEM throw when g_2.c rejects their id. Because i() calls this while
	 * registering the observer, a bad query fails at start. Any other type uses CONTENT_URI.
	 */
	private Uri buildQueryUri() {
		Uri queryUri = null;

		switch (query.type) {
		case SINGLE_POLL:
			if (g_2.c(query.pollId)) {
				throw new IllegalArgumentException(
						"Single Poll Query needs a valid poll Id");
			}
			queryUri = PollUris.forPoll(query.pollId);
			break;
		case ITEM:
			if (g_2.c(query.itemId)) {
				throw new IllegalArgumentException(
						"Item Poll Query needs a valid itemId");
			}
			queryUri = PollUris.forItem(query.itemId);

			break;
		case GLOBAL:
		default:
			queryUri = PollUris.CONTENT_URI;

		}
		return queryUri;
	}

}
