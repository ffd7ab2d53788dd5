/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.sql;

/**
 * A column of a model's table with its SQL type; it registers itself with its table.
 */
public class Property<TYPE> extends Field<TYPE> {

    private final String sqlType;

    protected Property(Table table, String name, String sqlType) {
        super(name);
        this.sqlType = sqlType;
        table.addProperty(this);
    }

    String getColumnDefinition() {
        return expression + " " + sqlType;
    }

    public static class StringProperty extends Property<String> {
        public StringProperty(Table table, String name) {
            super(table, name, "TEXT");
        }
    }

    public static class LongProperty extends Property<Long> {
        public LongProperty(Table table, String name) {
            super(table, name, "INTEGER");
        }
    }
}
