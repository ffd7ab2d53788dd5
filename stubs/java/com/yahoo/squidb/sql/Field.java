/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.sql;

/**
 * A column of a table.
 */
public class Field<TYPE> {

    protected final String expression;

    public Field(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public Order asc() {
        return new Order(this, "ASC");
    }

    public Order desc() {
        return new Order(this, "DESC");
    }
}
