/*
 * Writes Attendee objects into the user table through the content resolver on a background thread,
 * one row per user.
 */
package me.welretor.ui;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.contract.UserUris;
import me.welretor.model.Attendee;

/**
 * Stores the given users in the user table off the main thread, replacing a stored row with the
 * same user id. Null users are skipped.
 */
public class SaveUserTask extends AsyncTask<Attendee, Void, Void> {
	private final Context context;

	public SaveUserTask(Context context) {
		// Keeps the application context rather than the caller's, so a running task does not hold
		// on to the screen that started it.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Attendee... users) {
		ContentResolver resolver = context.getContentResolver();
		for (Attendee user : users) {
			// Users without an id are skipped too, since both the delete uri and the new row are
			// keyed on it.
			if (user == null || user.getId() == null) {
				continue;
			}
			ContentValues values = new ContentValues();
			values.put(Attendee.USER_ID, user.getId());
			values.put(Attendee.FIRST_NAME, user.getFirstName());
			values.put(Attendee.LAST_NAME, user.getLastName());
			values.put(Attendee.EMAIL, user.getEmail());
			values.put(Attendee.COMPANY, user.getCompany());
			values.put(Attendee.TITLE, user.getTitle());
			values.put(Attendee.IMAGE_URL, user.getImageUrl());
			values.put(Attendee.PHONE, user.getPhone());
			// The boolean is stored as 1 or 0.
			values.put(Attendee.ALLOW_PRIVATE_MESSAGES, user.allowsPrivateMessages() ? 1 : 0);
			// Deleting the row for this id before inserting means that saving the same user twice
			// still leaves a single row with the latest values.
			resolver.delete(UserUris.buildUserUri(user.getId()), null, null);
			resolver.insert(UserUris.CONTENT_URI, values);
		}
		return null;
	}
}
