/*
 * Wraps the platform ProgressDialog so that one static call builds, configures and shows a loading
 * dialog, returning it so the caller can dismiss it later.
 */
package me.welretor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * Defaults to a dialog that cannot be cancelled and has no cancel listener.
     */
    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Creates, configures and shows a loading dialog.
     *
     * @return the dialog that is shown
     */
    public static LoadingDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {

        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // The dialog is already visible when it is returned.
        dialog.show();
        return dialog;
    }

}
