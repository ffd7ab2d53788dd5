/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A SELECT of some fields (all columns when none are given), in an order.
 */
public class Query {

    private final List<Field<?>> fields;
    private final List<Order> orders = new ArrayList<>();

    private Query(Field<?>... fields) {
        this.fields = Arrays.asList(fields);
    }

    public static Query select(Field<?>... fields) {
        return new Query(fields);
    }

    public Query orderBy(Order... orders) {
        this.orders.addAll(Arrays.asList(orders));
        return this;
    }

    /**
     * The SQL of this query reading from the given table.
     */
    public String toRawSql(Table from) {
        StringBuilder sql = new StringBuilder("SELECT ");
        if (fields.isEmpty()) {
            sql.append("*");
        } else {
            for (int i = 0; i < fields.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(fields.get(i).getExpression());
            }
        }
        sql.append(" FROM ").append(from.getName());
        for (int i = 0; i < orders.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orders.get(i).toSql());
        }
        return sql.toString();
    }
}
