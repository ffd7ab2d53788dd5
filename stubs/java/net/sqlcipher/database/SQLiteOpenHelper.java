/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries do not load on the
 * JVM host (Robolectric). It keeps the SQLCipher API the app calls and hands each call on to
 * android.database.sqlite; the passphrase is accepted but the data is not encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {
	private final android.database.sqlite.SQLiteOpenHelper delegate;
	private SQLiteDatabase wrapped;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		delegate = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}
		};
	}

	private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (wrapped == null || !wrapped.wraps(db)) {
			wrapped = new SQLiteDatabase(db);
		}
		return wrapped;
	}

	public synchronized SQLiteDatabase getWritableDatabase(char[] password) {
		return wrap(delegate.getWritableDatabase());
	}

	public synchronized SQLiteDatabase getReadableDatabase(char[] password) {
		return wrap(delegate.getReadableDatabase());
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
