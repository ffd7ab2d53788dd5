/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.yahoo.squidb.sql.Property;

/**
 * A row of a table, with its values by column name.
 */
public abstract class AbstractModel {

    protected final ContentValues values = new ContentValues();

    /**
     * Copies every column of the cursor's current row.
     */
    public void readPropertiesFromCursor(SquidCursor<?> cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(name, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(name, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(name, cursor.getBlob(i));
                    break;
                case Cursor.FIELD_TYPE_NULL:
                    values.putNull(name);
                    break;
                default:
                    values.put(name, cursor.getString(i));
                    break;
            }
        }
    }

    public String get(Property.StringProperty property) {
        return values.getAsString(property.getExpression());
    }

    public Long get(Property.LongProperty property) {
        return values.getAsLong(property.getExpression());
    }
}
