/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries do not load on the
 * JVM host (Robolectric). It keeps the SQLCipher API the app calls and hands each call on to
 * android.database.sqlite; the passphrase is accepted but the data is not encrypted.
 */
package net.sqlcipher.database;

import net.sqlcipher.Cursor;

public class SQLiteQueryBuilder {
	private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

	public void setTables(String tables) {
		builder.setTables(tables);
	}

	public void setDistinct(boolean distinct) {
		builder.setDistinct(distinct);
	}

	public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
						String groupBy, String having, String sortOrder) {
		String sql = builder.buildQuery(projectionIn, selection, groupBy, having, sortOrder, null);
		return db.rawQuery(sql, selectionArgs);
	}
}
