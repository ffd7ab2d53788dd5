package me.welretor.ui.session_timeout_pin

import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import androidx.appcompat.app.AppCompatActivity
import me.welretor.ahpannualinternational1.R

/**
 * An activity that checks the user's fingerprint and reports the outcome to its callback.
 * When the device has no fingerprint hardware or no enrolled fingerprint, the callback gets an
 * error at once.
 */
@Suppress("DEPRECATION")
abstract class BiometricAuthActivity : AppCompatActivity() {

    interface BiometricAuthCallback {
        fun onAuthenticationError(errorCode: Int, errorString: CharSequence)
        fun onAuthenticationSucceeded()
        fun onAuthenticationFailed()
    }

    private var callback: BiometricAuthCallback? = null
    private var cancellationSignal: CancellationSignal? = null

    fun setCallback(callback: BiometricAuthCallback) {
        this.callback = callback
    }

    fun startAuthentication() {
        val fingerprintManager = getSystemService(FingerprintManager::class.java)
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected) {
            callback?.onAuthenticationError(
                FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE,
                getString(R.string.biometric_unavailable)
            )
            return
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            callback?.onAuthenticationError(
                FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS,
                getString(R.string.biometric_none_enrolled)
            )
            return
        }
        val signal = CancellationSignal()
        cancellationSignal = signal
        fingerprintManager.authenticate(null, signal, 0, object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                callback?.onAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                callback?.onAuthenticationSucceeded()
            }

            override fun onAuthenticationFailed() {
                callback?.onAuthenticationFailed()
            }
        }, null)
    }

    override fun onDestroy() {
        // The callback is dropped first, so the cancel error does not reach a leaving screen.
        callback = null
        cancellationSignal?.cancel()
        cancellationSignal = null
        super.onDestroy()
    }
}
