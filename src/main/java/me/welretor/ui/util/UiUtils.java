/*
 * Stateless static helpers; each takes the context or activity it needs and keeps nothing between
 * calls.
 */
package me.welretor.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import me.welretor.ahpannualinternational1.R;

/**
 * Small user-interface helpers.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * An intent that composes an e-mail; empty parts are left out.
     */
    public static Intent createEmailIntent(String to, String subject, String body, String cc) {
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to e-mail apps, while the
        // recipients go in as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        if (to != null && !to.isEmpty()) {
            // The string is split on commas together with any spaces around them: "a, b ,c" gives
            // a, b and c.
            intent.putExtra(Intent.EXTRA_EMAIL, to.split("\\s*,\\s*"));
        }
        if (cc != null && !cc.isEmpty()) {
            intent.putExtra(Intent.EXTRA_CC, cc.split("\\s*,\\s*"));
        }
        // Unlike to and cc, an empty subject or body is still added; only null leaves it out.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        return intent;
    }

    public static void showMessage(String message, Activity activity) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The theme's colorPrimary.
     */
    public static int getPrimaryColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // Passing true to resolveAttribute follows references, so data holds the final color
        // value.
        return value.data;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view, the decor view's window token is used, so the keyboard can still
        // be hidden.
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
