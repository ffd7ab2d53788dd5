package me.welretor.model;

import android.database.Cursor;

/**
 * A scanned lead, read from a cursor over LeadProjection.COLUMNS.
 */
public class Lead {
	private final String leadId;
	private final String userId;
	private final String firstName;
	private final String lastName;
	private final String company;
	private final String email;
	private final String notes;
	private final int rating;
	private final String scannedBy;
	private final long scannedAt;
	private final boolean synced;
	private final boolean temp;

	public Lead(Cursor cursor) {
		leadId = cursor.getString(0);
		userId = cursor.getString(1);
		firstName = cursor.getString(2);
		lastName = cursor.getString(3);
		company = cursor.getString(4);
		email = cursor.getString(5);
		notes = cursor.getString(6);
		rating = cursor.getInt(7);
		scannedBy = cursor.getString(8);
		scannedAt = cursor.getLong(9);
		synced = cursor.getInt(10) != 0;
		temp = cursor.getInt(11) != 0;
	}

	/**
	 * A temporary lead (a scan stored before its details were known) gives way to a full one.
	 */
	public boolean canBeReplaced() {
		return temp;
	}

	public String getLeadId() {
		return leadId;
	}
}
