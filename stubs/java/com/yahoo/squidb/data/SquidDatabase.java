/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.sql.Table;

/**
 * A database of model tables, created on first open.
 */
public abstract class SquidDatabase {

    private final Context context;
    private SQLiteOpenHelper helper;

    public SquidDatabase(Context context) {
        this.context = context.getApplicationContext();
    }

    public abstract String getName();

    protected abstract Table[] getTables();

    protected abstract int getVersion();

    private synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, getName(), null, getVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Table table : getTables()) {
                        db.execSQL(table.getCreateTableSql());
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // The stand-in's databases have a single version; nothing to migrate.
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * Runs the query on the table of the model class.
     */
    public <TYPE extends AbstractModel> SquidCursor<TYPE> query(Class<TYPE> modelClass, Query query) {
        for (Table table : getTables()) {
            if (table.getModelClass() == modelClass) {
                return new SquidCursor<>(getDatabase().rawQuery(query.toRawSql(table), null));
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass.getName());
    }

    public synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
