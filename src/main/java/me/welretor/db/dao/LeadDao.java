package me.welretor.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the lead table (scanned leads) for DDProvider.
 */
public class LeadDao {

	/**
	 * lead, narrowed by the caller's selection, which takes no arguments here.
	 */
	public Cursor queryLeads(String[] projection, String sortOrder, String selection, SQLiteDatabase db) {
		return db.query("lead", projection, selection, null, null, null, sortOrder);
	}

	/**
	 * lead/&lt;leadId&gt;
	 */
	public Cursor queryLead(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("lead", projection, "lead_id = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				sortOrder);
	}

	/**
	 * lead/temp/&lt;leadId&gt;: the lead, if it is still a temporary one.
	 */
	public Cursor queryTempLeads(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("lead", projection, "lead_is_temp = 1 AND lead_id = ?", new String[]{ uri.getLastPathSegment() },
				null, null, sortOrder);
	}

	/**
	 * lead/all_expect_unsynced: the leads already synced with the server.
	 */
	public Cursor queryAllExceptUnsynced(Context context, String[] projection, String sortOrder, SQLiteDatabase db) {
		return db.query("lead", projection, "lead_is_synced = 1", null, null, null, sortOrder);
	}
}
