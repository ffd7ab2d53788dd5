/*
 * The screen keeps the latest VerifyPinState from the view model's pinLiveData in pinState, and
 * the verify button compares the typed text against that cached value. The PIN group becomes
 * visible only after notifyResult reports a failed fingerprint check. The fingerprint path and the
 * PIN path both end in confirmSession, so marking the session, posting the event and setting the
 * result happen in one place.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import me.welretor.AppPreferences
import me.welretor.ahpannualinternational1.R
import me.welretor.events.StateChangedEvent
import me.welretor.ui.session_timeout_pin.BiometricAuthActivity

/**
 * Confirms the user after a session timeout: first by fingerprint (BiometricAuthFragment); when
 * that fails, by the PIN the user set, which VerifyPinFragmentViewModel decrypts. On success the
 * session is marked active, a sticky StateChangedEvent is posted and the activity finishes with
 * RESULT_OK.
 */
class SessionTimeoutConfirmationPinActivity : BiometricAuthActivity() {

    private lateinit var pinGroup: View
    private lateinit var pinEntry: EditText
    private lateinit var verifyButton: Button
    private lateinit var pinMessage: TextView
    /**
     * Starts as Loading, so a tap on verify before the first LiveData update counts as a wrong
     * PIN, never as a match.
     */
    private var pinState: VerifyPinState = VerifyPinState.Loading

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_timeout_pin)
        pinGroup = requireViewById(R.id.session_timeout_pin_group)
        pinEntry = requireViewById(R.id.session_timeout_pin_entry)
        verifyButton = requireViewById(R.id.session_timeout_pin_verify)
        pinMessage = requireViewById(R.id.session_timeout_pin_message)

        verifyButton.setOnClickListener { verifyPin() }
        // The view model outlives a re-creation and LiveData hands its latest value to a new
        // observer, so pinState and the button state come back without extra work.
        ViewModelProvider(this).get(VerifyPinFragmentViewModel::class.java)
            .pinLiveData.observe(this) { state -> onPinState(state) }

        // Only on first creation: after a re-creation the fragment manager restores the fragment
        // already added, and adding it again would put a second one in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.session_timeout_biometric_container, BiometricAuthFragment())
                .commit()
        }
    }

    /**
     * Outcome of the fingerprint check: success confirms the session, failure offers the PIN.
     */
    fun notifyResult(success: Boolean) {
        if (success) {
            confirmSession()
        } else {
            pinGroup.visibility = View.VISIBLE
        }
    }

    private fun onPinState(state: VerifyPinState) {
        pinState = state
        // Enabled only for a loaded, non-null PIN; Loading and Loaded(null) both leave it
        // disabled.
        verifyButton.isEnabled = state is VerifyPinState.Loaded && state.pin != null
        if (state is VerifyPinState.Loaded && state.pin == null) {
            pinMessage.setText(R.string.session_timeout_pin_missing)
        }
    }

    private fun verifyPin() {
        val state = pinState
        // The typed text must equal the stored PIN exactly: with Loaded("1234"), typing "1234"
        // confirms, while "1234 " or any input during Loading goes to the wrong-PIN branch.
        if (state is VerifyPinState.Loaded && state.pin != null && state.pin == pinEntry.text.toString()) {
            confirmSession()
        } else {
            // The entry is emptied so each new try starts blank.
            pinEntry.text.clear()
            pinMessage.setText(R.string.session_timeout_pin_wrong)
        }
    }

    private fun confirmSession() {
        AppPreferences.markSessionActive(this)
        StateChangedEvent.postSticky(true)
        setResult(Activity.RESULT_OK)
        finish()
    }
}
