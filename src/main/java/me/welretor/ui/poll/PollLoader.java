package me.welretor.ui.poll;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.content.AsyncTaskLoader;

import me.welretor.db.contract.PollUris;
import me.welretor.util.AppLog;
import me.welretor.util.ClassTags;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads one PollResult for a PollQuery. While the loader runs, a content observer is kept
 * registered on the same URI that is queried.
 */
public class PollLoader extends AsyncTaskLoader<PollResult> {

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
			owner.onContentChanged();
		}
	}

	
        @Override public void deliverResult(PollResult data) {
            deliverPoll(data);
        }

        @Override public PollResult loadInBackground() {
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
	 * including one thrown by the query itself, is logged and mapped to STATUS_ERROR.
	 */
	public PollResult loadPoll() {
		PollResult result = null;
		try {
			ContentResolver cr = getContext().getContentResolver();
			result = queryPoll(cr);
		} catch (Exception e) {
			AppLog.error(logTag, e.getMessage(), e);
			result = new PollResult(PollResult.STATUS_ERROR);
		}
		return result;
	}

	public void deliverPoll(PollResult data) {
		if (isReset()) {
			if (data != null) {
				return;
			}
		}

		pollData = data;

		if (isStarted()) {
			super.deliverResult(data);
		}

	}

	/**
	 * Any cached result is delivered first. The observer is registered only once per start,
	 * because onReset() clears it. A load is started when takeContentChanged() is true or nothing is cached yet.
	 */
	@Override
	protected void onStartLoading() {

		if (pollData != null) {
			deliverPoll(pollData);
		}

		if (observer == null) {
			observer = new PollObserver(this);
			getContext().getContentResolver().registerContentObserver(buildQueryUri(),
					false, observer);
		}

		if (takeContentChanged() || pollData == null) {
  			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	/**
	 * Drops the cached result and unregisters the observer, so the next start registers a fresh
	 * one.
	 */
	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();

		if (pollData != null) {
			pollData = null;
		}

		if (observer != null) {
			getContext().getContentResolver().unregisterContentObserver(observer);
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

		// A null cursor and an empty cursor both give STATUS_NO_POLLS; a read failure gives
		// STATUS_ERROR. The cursor is closed on every path.
		try {
			if (cursor == null) {
				result = new PollResult(PollResult.STATUS_NO_POLLS);
			} else {
				if (cursor.moveToFirst()) {
					result = new PollResult(cursor);
				} else {
					result = new PollResult(PollResult.STATUS_NO_POLLS);

				}
			}
		} catch (Exception e) {
			AppLog.error(logTag, e.getMessage(), e);
			result = new PollResult(PollResult.STATUS_ERROR);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * SINGLE_POLL and ITEM throw when their id is blank. Because onStartLoading() calls this while
	 * registering the observer, a bad query fails at start. Any other type uses GLOBAL_URI.
	 */
	private Uri buildQueryUri() {
		Uri queryUri = null;

		switch (query.type) {
		case SINGLE_POLL:
			if (StringUtils.isBlank(query.pollId)) {
				throw new IllegalArgumentException(
						"Single Poll Query needs a valid poll Id");
			}
			queryUri = PollUris.forPoll(query.pollId);
			break;
		case ITEM:
			if (StringUtils.isBlank(query.itemId)) {
				throw new IllegalArgumentException(
						"Item Poll Query needs a valid itemId");
			}
			queryUri = PollUris.forItem(query.itemId);

			break;
		case GLOBAL:
		default:
			queryUri = PollUris.GLOBAL_URI;

		}
		return queryUri;
	}

}
