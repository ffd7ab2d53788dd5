/*
 * Reads the list table for provider uris. The database is passed in once at construction and used
 * by every query, and each query binds values taken from the uri path as arguments.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Queries over the list table for DDProvider.
 */
public class ListDao {

	private final SQLiteDatabase db;

	public ListDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * list/subject/&lt;subject&gt;/search/&lt;term&gt;: the subject's lists whose name contains the
	 * term.
	 */
	public Cursor searchListsBySubject(Uri uri, String[] projection, String sortOrder) {
		// Segment 2 is the subject and segment 4 the term, so list/subject/talks/search/ai binds
		// talks and %ai%.
		return db.query("list", projection, "subject = ? AND list_name LIKE ?",
				new String[]{ uri.getPathSegments().get(2), ItemDao.contains(uri.getPathSegments().get(4)) }, null, null,
				sortOrder);
	}

	/**
	 * list/subject/&lt;subject&gt;
	 */
	public Cursor queryListsBySubject(Uri uri, String[] projection, String sortOrder) {
		return db.query("list", projection, "subject = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				sortOrder);
	}

	/**
	 * list/listtype/&lt;type&gt;, in display order.
	 */
	public Cursor queryListsByType(Uri uri, String[] projection) {
		return db.query("list", projection, "list_type = ?", new String[]{ uri.getLastPathSegment() }, null, null,
				"list_display_order ASC, list_name COLLATE NOCASE");
	}
}
