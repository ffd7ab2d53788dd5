/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.sql;

/**
 * An ORDER BY term: a field and a direction.
 */
public class Order {

    private final Field<?> field;
    private final String direction;

    Order(Field<?> field, String direction) {
        this.field = field;
        this.direction = direction;
    }

    String toSql() {
        return field.getExpression() + " " + direction;
    }
}
