package me.welretor.util;

import android.view.View;

public class ViewTouchUtils {

    /**
     * Whether the point, in the view's own coordinates, lies within the view grown by slop on
     * every side.
     */
    public static boolean isPointInside(View view, float x, float y, int slop) {
        return x >= -slop && y >= -slop
                && x < view.getWidth() + slop
                && y < view.getHeight() + slop;
    }
}
