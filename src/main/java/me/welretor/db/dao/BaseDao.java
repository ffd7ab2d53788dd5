package me.welretor.db.dao;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Shared by the DAOs that write API objects to the provider.
 */
public abstract class BaseDao {

    /**
     * Copies every key of the object into values under the same name. Nested objects and arrays
     * are stored as their JSON text, JSON null as SQL NULL.
     */
    protected static ContentValues toContentValues(JSONObject object) throws JSONException {
        ContentValues values = new ContentValues();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value == JSONObject.NULL) {
                values.putNull(key);
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Long) {
                values.put(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                values.put(key, ((Number) value).doubleValue());
            } else {
                values.put(key, value.toString());
            }
        }
        return values;
    }
}
