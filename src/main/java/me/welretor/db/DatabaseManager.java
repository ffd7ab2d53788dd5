package me.welretor.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import me.welretor.db.dao.DatabaseHelper;
import me.welretor.util.AppLog;

/**
 * Opens the app database with the stored passphrase, creating its tables on first use, and
 * reports whether it opened. A wrong passphrase fails here rather than in the first query.
 */
public class DatabaseManager {

	public static boolean initialize(Context context) {
		try {
			SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDb();
			return db.isOpen();
		} catch (Exception e) {
			AppLog.e("DatabaseManager", "Could not open the database", e);
			return false;
		}
	}
}
