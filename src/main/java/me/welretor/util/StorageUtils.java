/*
 * Reports whether external storage can be written, which is true only in the MEDIA_MOUNTED state.
 */
package me.welretor.util;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        // Read-only media and every other state give false.
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return false;
        }

        return false;
    }

}
