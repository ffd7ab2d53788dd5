/*
 * Immutable record of one list file, copied from the cursor's current row at construction so it
 * outlives the cursor's position.
 */
package me.welretor.model;

import android.database.Cursor;

import me.welretor.ui.itemlists.AttendeeColumns;

/**
 * A file attached to a list, read from a cursor over AttendeeColumns.FileQuery.PROJECTION.
 */
public class ListFile {
	private final String id;
	private final String listId;
	private final String name;
	private final String url;

	/**
	 * Reads by FileQuery's index constants and does not move the cursor, so the caller must
	 * position it first.
	 */
	public ListFile(Cursor cursor) {
		id = cursor.getString(AttendeeColumns.FileQuery.FILE_ID);
		listId = cursor.getString(AttendeeColumns.FileQuery.LIST_ID);
		name = cursor.getString(AttendeeColumns.FileQuery.NAME);
		url = cursor.getString(AttendeeColumns.FileQuery.URL);
	}

	public String getId() {
		return id;
	}

	public String getListId() {
		return listId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
