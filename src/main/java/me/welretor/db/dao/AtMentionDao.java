package me.welretor.db.dao;

import android.content.ContentResolver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import me.welretor.db.contract.UserUris;

/**
 * Stores the users the API offers for at-mentions in the user table.
 */
public class AtMentionDao extends BaseDao implements CacheDao {

    /**
     * Goes through the provider's user/mention uri, whose insert ignores a user already stored.
     */
    @Override
    public void save(ContentResolver resolver, List<?> items) throws JSONException {
        for (Object item : items) {
            resolver.insert(UserUris.MENTION_URI, toContentValues((JSONObject) item));
        }
    }
}
