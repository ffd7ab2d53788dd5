package me.welretor.db;

import android.content.Context;

import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Table;

import me.welretor.db.model.SessionNote;

/**
 * The old SquiDB database "DDSquidDatabase.db" holding the user's session notes. It is read once
 * on upgrade, so the notes can be exported, and then deleted.
 */
public class DatabaseHelper extends SquidDatabase {

    public static final String NAME = "DDSquidDatabase.db";

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Closes the database and drops the shared instance.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.close();
            instance = null;
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected Table[] getTables() {
        return new Table[]{SessionNote.TABLE};
    }

    @Override
    protected int getVersion() {
        return 1;
    }
}
