package me.welretor.db.dao;

import android.content.ContentResolver;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import me.welretor.db.contract.HashtagUris;
import me.welretor.ui.itemlists.AttendeeColumns;

/**
 * Stores the hash tags the API offers in the hashtag table.
 */
public class HashTagDao extends BaseDao implements CacheDao {

    /**
     * A hash tag whose name is already stored is skipped, so each name is kept once.
     */
    @Override
    public void save(ContentResolver resolver, List<?> items) throws JSONException {
        for (Object item : items) {
            JSONObject hashTag = (JSONObject) item;
            if (!isStored(resolver, hashTag.getString("name"))) {
                resolver.insert(HashtagUris.CONTENT_URI, toContentValues(hashTag));
            }
        }
    }

    /**
     * Looks the name up with the same search the suggestions use, keeping only an exact match
     * (column 1 of AttendeeColumns.HashTag.PROJECTION is the name).
     */
    private boolean isStored(ContentResolver resolver, String name) {
        Cursor cursor = resolver.query(HashtagUris.forQuery(name), AttendeeColumns.HashTag.PROJECTION, null, null, null);
        if (cursor == null) {
            return false;
        }
        try {
            while (cursor.moveToNext()) {
                if (name.equals(cursor.getString(1))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }
}
