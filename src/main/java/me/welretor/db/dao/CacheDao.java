package me.welretor.db.dao;

import android.content.ContentResolver;

import org.json.JSONException;

import java.util.List;

/**
 * A DAO that stores the API's objects (org.json.JSONObject, keys named as the table's columns)
 * in its table through the content provider.
 */
public interface CacheDao {
    void save(ContentResolver resolver, List<?> items) throws JSONException;
}
