/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries do not load on the
 * JVM host (Robolectric). It keeps the SQLCipher API the app calls and hands each call on to
 * android.database.sqlite; the passphrase is accepted but the data is not encrypted.
 */
package net.sqlcipher;

import android.content.ContentValues;

public class DatabaseUtils {
	public static void appendValueToSql(StringBuilder sql, Object value) {
		android.database.DatabaseUtils.appendValueToSql(sql, value);
	}

	public static void cursorRowToContentValues(android.database.Cursor cursor, ContentValues values) {
		android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
	}
}
