package me.welretor.db.dao;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import me.welretor.util.AppLog;

/**
 * Prepares the data access layer once the passphrase is known: loads SQLCipher's libraries and
 * creates the helper every DAO and DDProvider go through.
 */
public class DaoManager {

	public static boolean initialize(Context context) {
		try {
			SQLiteDatabase.loadLibs(context);
			DatabaseHelper.getInstance(context);
			return true;
		} catch (Exception e) {
			AppLog.e("DaoManager", "Could not prepare the database layer", e);
			return false;
		}
	}
}
