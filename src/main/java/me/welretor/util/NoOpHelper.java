package me.welretor.util;

import android.app.Activity;
import android.content.Context;

/**
 * Helper whose methods do nothing.
 */
public class NoOpHelper {

    /**
     * The context is ignored.
     */
    public NoOpHelper(Context context){}

    public void onAttach(Activity activity) {
    }
}
