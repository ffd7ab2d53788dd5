/*
 * Immutable record of one item file, copied from the cursor's current row at construction so it
 * stays valid after the cursor moves or closes.
 */
package me.welretor.model;

import android.database.Cursor;

import me.welretor.ui.itemlists.AttendeeColumns;

/**
 * A file attached to an item, read from a cursor over AttendeeColumns.ItemFileQuery.PROJECTION.
 */
public class ItemFile {
	private final String id;
	private final String itemId;
	private final String name;
	private final String url;

	/**
	 * Reads by ItemFileQuery's index constants and does not move the cursor, so the caller
	 * positions it first.
	 */
	public ItemFile(Cursor cursor) {
		id = cursor.getString(AttendeeColumns.ItemFileQuery.ITEM_FILE_ID);
		itemId = cursor.getString(AttendeeColumns.ItemFileQuery.ITEM_ID);
		name = cursor.getString(AttendeeColumns.ItemFileQuery.NAME);
		url = cursor.getString(AttendeeColumns.ItemFileQuery.URL);
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
