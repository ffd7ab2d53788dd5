/*
 * Stand-in for SquiDB (com.yahoo.squidb), the library that held the app's old session-notes
 * database. SquiDB is not served by any registry reachable here, so this small replacement over
 * android.database.sqlite gives only the members the app calls.
 */
package com.yahoo.squidb.sql;

import com.yahoo.squidb.data.AbstractModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of a model class; every table has an integer primary key "_id".
 */
public class Table {

    private final Class<? extends AbstractModel> modelClass;
    private final String name;
    private final List<Property<?>> properties = new ArrayList<>();

    public Table(Class<? extends AbstractModel> modelClass, String name) {
        this.modelClass = modelClass;
        this.name = name;
    }

    void addProperty(Property<?> property) {
        properties.add(property);
    }

    public Class<? extends AbstractModel> getModelClass() {
        return modelClass;
    }

    public String getName() {
        return name;
    }

    public String getCreateTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Property<?> property : properties) {
            sql.append(", ").append(property.getColumnDefinition());
        }
        return sql.append(")").toString();
    }
}
