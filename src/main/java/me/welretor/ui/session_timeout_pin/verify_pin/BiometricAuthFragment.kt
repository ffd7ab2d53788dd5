/*
 * Shows a splash layout while the host activity runs biometric authentication, then acts on the
 * result it reports back. When the fragment is created, it registers itself as the activity's
 * callback and then starts authentication. Success marks the session active, posts a sticky state
 * event and finishes the activity with RESULT_OK. An error shows a toast and reports false to the
 * activity, and a failure reports false without a toast.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import me.welretor.AppPreferences
import me.welretor.ahpannualinternational1.R
import me.welretor.events.StateChangedEvent
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity

class BiometricAuthFragment : Fragment(), BiometricAuthActivity.BiometricAuthCallback {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.generic_splashy_screen_layout, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BiometricAuthActivity).setCallback(this)
        (activity as BiometricAuthActivity).startAuthentication()
    }

    /**
     * The default of false lets both failure paths call this without an argument.
     */
    private fun notifyActivity(success: Boolean = false) {
        (activity as SessionTimeoutConfirmationPinActivity).notifyResult(success)
    }

    private fun finishSuccessfully() {
        AppPreferences.markSessionActive(context!!)
        StateChangedEvent.postSticky(true)
        activity?.apply {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onAuthenticationError(errorCode: Int, errorString: CharSequence) {
        Toast.makeText(activity!!, errorString.toString(), Toast.LENGTH_SHORT).show()
        notifyActivity()
    }

    override fun onAuthenticationSucceeded() {
        finishSuccessfully()
    }

    override fun onAuthenticationFailed() {
        notifyActivity()
    }

}
