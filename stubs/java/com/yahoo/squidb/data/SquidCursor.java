/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.data;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A cursor over the rows of a model's table.
 */
public class SquidCursor<TYPE extends AbstractModel> extends CursorWrapper {

    public SquidCursor(Cursor cursor) {
        super(cursor);
    }
}
