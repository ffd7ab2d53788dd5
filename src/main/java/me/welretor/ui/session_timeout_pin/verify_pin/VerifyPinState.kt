package me.welretor.ui.session_timeout_pin.verify_pin

/**
 * State of reading the stored session timeout PIN: loading, then loaded with the PIN (null when
 * no PIN is stored or it cannot be decrypted).
 */
sealed class VerifyPinState {
    object Loading : VerifyPinState()
    data class Loaded(val pin: String?) : VerifyPinState()
}
