/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose native libraries do not load on the
 * JVM host (Robolectric). It keeps the SQLCipher API the app calls and hands each call on to
 * android.database.sqlite; the passphrase is accepted but the data is not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;
import net.sqlcipher.SQLException;

public class SQLiteDatabase {
	public static final int CONFLICT_ABORT = android.database.sqlite.SQLiteDatabase.CONFLICT_ABORT;
	public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
	public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

	/**
	 * Present in SQLCipher's API, which takes the factory as an opening option.
	 */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	boolean wraps(android.database.sqlite.SQLiteDatabase other) {
		return db == other;
	}

	/**
	 * SQLCipher loads its native libraries here; the platform SQLite needs nothing loaded.
	 */
	public static void loadLibs(Context context) {
	}

	/**
	 * Gives platform exceptions the SQLCipher types callers catch.
	 */
	private static RuntimeException translate(android.database.SQLException e) {
		if (e instanceof android.database.sqlite.SQLiteConstraintException) {
			return new SQLiteConstraintException(e.getMessage());
		}
		if (e instanceof android.database.sqlite.SQLiteException) {
			// Only constraint failures keep their own type here. Every other platform
			// SQLiteException becomes a plain SQLiteException carrying just the message, without
			// the platform exception as cause. SQLCipher, by contrast, has its own subclasses for
			// cases such as a full disk or a corrupt file.
			return new SQLiteException(e.getMessage());
		}
		return new SQLException(e.getMessage());
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public void execSQL(String sql, Object[] bindArgs) {
		try {
			db.execSQL(sql, bindArgs);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return db.insert(table, nullColumnHack, values);
	}

	public long insertOrThrow(String table, String nullColumnHack, ContentValues values) throws SQLException {
		try {
			return db.insertOrThrow(table, nullColumnHack, values);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
		try {
			return db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		try {
			return db.update(table, values, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		try {
			return db.delete(table, whereClause, whereArgs);
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return new CursorWrapper(db.rawQuery(sql, selectionArgs));
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
						String having, String orderBy) {
		try {
			return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
						String having, String orderBy, String limit) {
		try {
			return new CursorWrapper(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
						String groupBy, String having, String orderBy, String limit) {
		try {
			return new CursorWrapper(db.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
					orderBy, limit));
		} catch (android.database.SQLException e) {
			throw translate(e);
		}
	}
}
