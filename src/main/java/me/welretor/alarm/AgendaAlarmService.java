/*
 * The service reads the lead time from the cloud config (15 minutes by default) and queries the
 * favourite items that have start times, ordered by start. It builds one broadcast PendingIntent
 * per item for both actions, so CANCEL matches exactly what CREATE set. CREATE schedules an
 * RTC_WAKEUP alarm at the start time minus the lead time, but only when that moment is still in
 * the future. CANCEL removes both the alarm and the PendingIntent. ReminderReceiver turns a fired
 * alarm into a notification with one id per item.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

import me.welretor.ahpannualinternational1.R;
import me.welretor.config.Keys;
import me.welretor.db.contract.OfferUris;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.NotificationHelper;

/**
 * Sets ("CREATE") or cancels ("CANCEL") a reminder alarm for each favourite session the provider
 * lists. A reminder fires the configured number of minutes before the session starts and shows a
 * notification that opens the session.
 */
public class AgendaAlarmService extends IntentService {
	public static final String ACTION_CREATE = "CREATE";
	public static final String ACTION_CANCEL = "CANCEL";
	private static final String ACTION_REMIND = "me.welretor.alarm.REMIND";
	private static final String EXTRA_ITEM_ID = "item_id";
	private static final String EXTRA_ITEM_NAME = "item_name";
	private static final String EXTRA_START_TIME = "start_time";
	private static final String CHANNEL_ID = "agenda_reminders";
	private static final int DEFAULT_REMINDER_MINUTES = 15;
	/** item/favorites/item_timing: the favourite items that have a start time. */
	private static final Uri FAVORITE_TIMINGS_URI = OfferUris.CONTENT_URI.buildUpon()
			.appendPath("favorites").appendPath("item_timing").build();
	private static final String[] PROJECTION = { "id", "name", "start_time" };

	public AgendaAlarmService() {
		super("AgendaAlarmService");
	}

	public static Intent createIntent(Context context, String action) {
		return new Intent(context, AgendaAlarmService.class).setAction(action);
	}

	public static void start(Context context, Intent intent) {
		context.startService(intent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Any action other than CREATE or CANCEL is ignored.
		boolean create = ACTION_CREATE.equals(intent.getAction());
		if (!create && !ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// With a configured value of 10 the lead is 600000 ms, and with the default of 15 it is
		// 900000 ms.
		long lead = CloudConfigFileManager.getInt(this, Keys.SESSION_REMINDER_MINUTES, DEFAULT_REMINDER_MINUTES)
				* DateUtils.MINUTE_IN_MILLIS;
		long now = System.currentTimeMillis();
		Cursor cursor = getContentResolver().query(FAVORITE_TIMINGS_URI, PROJECTION, null, null, "start_time");
		// A null cursor means nothing can be scheduled or cancelled, so the service stops here.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				// The column indexes follow PROJECTION: 0 is id, 1 is name, 2 is start_time.
				String itemId = cursor.getString(0);
				long startTime = cursor.getLong(2);
				PendingIntent reminder = reminderIntent(this, itemId, cursor.getString(1), startTime);
				if (!create) {
					alarmManager.cancel(reminder);
					reminder.cancel();
				} else if (startTime - lead > now) {
					// From API 19, AlarmManager.set is inexact, so the reminder may arrive
					// somewhat late.
					alarmManager.set(AlarmManager.RTC_WAKEUP, startTime - lead, reminder);
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * One reminder per item: the item's uri is the intent's data, so cancel finds the one create
	 * set.
	 */
	private static PendingIntent reminderIntent(Context context, String itemId, String name, long startTime) {
		// PendingIntent matching ignores extras, so the item uri set as data is what keeps each
		// item's reminder separate, since every one uses request code 0.
		Intent intent = new Intent(context, ReminderReceiver.class)
				.setAction(ACTION_REMIND)
				.setData(OfferUris.buildItemUri(itemId))
				.putExtra(EXTRA_ITEM_ID, itemId)
				.putExtra(EXTRA_ITEM_NAME, name)
				.putExtra(EXTRA_START_TIME, startTime);
		// FLAG_UPDATE_CURRENT replaces the name and start time held by an existing reminder for
		// the same item.
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Receives a fired reminder and shows its notification.
	 */
	public static class ReminderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String itemId = intent.getStringExtra(EXTRA_ITEM_ID);
			String name = intent.getStringExtra(EXTRA_ITEM_NAME);
			// FORMAT_SHOW_TIME shows only the time of day, with no date.
			String startsAt = DateUtils.formatDateTime(context, intent.getLongExtra(EXTRA_START_TIME, 0),
					DateUtils.FORMAT_SHOW_TIME);
			// The item uri is copied as data, which keeps each item's open intent separate despite
			// the shared request code.
			PendingIntent open = PendingIntent.getActivity(context, 0,
					ItemDetailsFragmentActivity.createIntent(itemId, context, name)
							.setData(intent.getData())
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// The notification id is the item id's hash, so a later reminder for the same item
			// replaces the earlier one.
			NotificationHelper.notify(context, CHANNEL_ID, R.string.agenda_channel_name, itemId.hashCode(),
					name, context.getString(R.string.agenda_reminder_text, startsAt), open);
		}
	}
}
