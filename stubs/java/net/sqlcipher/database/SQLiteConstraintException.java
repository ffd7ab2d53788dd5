/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries do not load on the
 * JVM host (Robolectric). It keeps the SQLCipher API the app calls and hands each call on to
 * android.database.sqlite; the passphrase is accepted but the data is not encrypted.
 */
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {
	public SQLiteConstraintException(String message) {
		super(message);
	}
}
