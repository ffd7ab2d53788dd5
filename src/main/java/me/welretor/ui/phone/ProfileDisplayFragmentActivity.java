package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import me.welretor.db.contract.UserUris;
import me.welretor.model.Attendee;
import me.welretor.ui.itemlists.AttendeeColumns;
import me.welretor.util.NameUtils;

/**
 * Shows a user's profile: the full name, read from the user table, as the title and the screen's
 * text. The name passed in the intent is shown when the user is not stored.
 */
public class ProfileDisplayFragmentActivity extends AppCompatActivity {
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_USER_NAME = "user_name";

    public static Intent createIntent(String userId, Context context, String userName) {
        return new Intent(context, ProfileDisplayFragmentActivity.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_USER_NAME, userName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ItemDetailsFragmentActivity.showName(this, readName(getIntent().getStringExtra(EXTRA_USER_ID)),
                getIntent().getStringExtra(EXTRA_USER_NAME));
    }

    private String readName(String userId) {
        Cursor cursor = getContentResolver().query(UserUris.buildUserUri(userId),
                AttendeeColumns.Query.PROJECTION, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? NameUtils.fullNameOf(Attendee.fromCursor(cursor)) : null;
        } finally {
            cursor.close();
        }
    }
}
