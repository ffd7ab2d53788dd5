package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.Arrays;

/**
 * Local queries for React plugins: react_query_local?table=&lt;name&gt; reads one of the app's
 * tables with the caller's projection, selection and sort.
 */
public class ReactQueryDao {

	public Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder) {
		String table = uri.getQueryParameter("table");
		// The name is spliced into the SQL, so only the app's own table names pass.
		if (!Arrays.asList(DatabaseHelper.TABLES).contains(table)) {
			throw new IllegalArgumentException("Unknown table: " + table);
		}
		return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}
}
