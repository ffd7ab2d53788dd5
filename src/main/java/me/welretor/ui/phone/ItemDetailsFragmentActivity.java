package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import me.welretor.db.contract.OfferUris;

/**
 * Shows an item: its name, read from the item table, as the title and the screen's text. The
 * name passed in the intent is shown when the item is not stored.
 */
public class ItemDetailsFragmentActivity extends AppCompatActivity {
    private static final String EXTRA_ITEM_ID = "item_id";
    private static final String EXTRA_ITEM_NAME = "item_name";

    public static Intent createIntent(String itemId, Context context, String itemName) {
        return new Intent(context, ItemDetailsFragmentActivity.class)
                .putExtra(EXTRA_ITEM_ID, itemId)
                .putExtra(EXTRA_ITEM_NAME, itemName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showName(this, readName(getIntent().getStringExtra(EXTRA_ITEM_ID)), getIntent().getStringExtra(EXTRA_ITEM_NAME));
    }

    /**
     * Shows the stored name, or the given one when nothing is stored, as the title and the
     * screen's text.
     */
    static void showName(AppCompatActivity activity, String storedName, String givenName) {
        String name = storedName != null ? storedName : givenName;
        activity.setTitle(name);
        TextView nameView = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        nameView.setPadding(padding, padding, padding, padding);
        nameView.setText(name);
        activity.setContentView(nameView);
    }

    private String readName(String itemId) {
        Cursor cursor = getContentResolver().query(OfferUris.buildItemUri(itemId),
                new String[]{ "name" }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
