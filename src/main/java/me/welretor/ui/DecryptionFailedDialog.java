/*
 * Shows a modal alert saying decryption failed. Its only exit is the OK button, which calls back
 * into the host activity.
 */
package me.welretor.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import me.welretor.ahpannualinternational1.R;

public class DecryptionFailedDialog extends DialogFragment {

	public static final String TAG = "s";

	/**
	 * A dialog already attached under TAG, including one restored after recreation, is reused, so
	 * repeated calls leave at most one copy attached.
	 */
	public static void show(FragmentManager fragmentManager) {
		DecryptionFailedDialog d = (DecryptionFailedDialog)fragmentManager
				.findFragmentByTag(TAG);
		if (d == null) {
			d = new DecryptionFailedDialog();
			d.show(fragmentManager, TAG);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both the fragment and the built dialog are made non-cancelable, so back presses and
		// outside taps cannot dismiss it.
		setCancelable(false);
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMessage(R.string.decryption_failed_dialog_msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					// The cast requires the host to be an EncryptionSetupActivity; any other host
					// throws ClassCastException on OK.
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						((EncryptionSetupActivity)getActivity()).onDecryptionFailedConfirmed();
					}
				})
				.setCancelable(false)
				.create();
	}
}
