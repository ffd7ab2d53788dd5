/*
 * Loads and decrypts the stored session-timeout PIN for the verify-PIN screen. The view model
 * passes itself as the coroutine scope to a private LiveData, whose init block launches the work.
 * Loading therefore begins when the view model is built, not when an observer first attaches.
 * Observers see Loading first, then Loaded with the decrypted PIN or null.
 */
package me.welretor.ui.session_timeout_pin.verify_pin

import android.app.Application
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.welretor.AppPreferences
import me.welretor.crypto.AesCipher
import me.welretor.crypto.KeyStoreHelper
import me.welretor.util.BaseAndroidViewModel

class VerifyPinFragmentViewModel(application: Application) : BaseAndroidViewModel(application) {
    val pinLiveData: LiveData<VerifyPinState> = PinLiveData(application, this)

    private class PinLiveData(
        context: Application,
        scope: CoroutineScope
    ) : LiveData<VerifyPinState>() {
        init {
            scope.launch {
                value = VerifyPinState.Loading

                // Decrypts the stored PIN with the key kept in the key store; any failure yields null
                val pin = withContext(Dispatchers.IO) decryptPin@{
                    try {
                        val keyStoreHelper = KeyStoreHelper(context)
                        val hasKey = AppPreferences.getSessionTimeoutPinKey(context) != null
                        val encryptedPin = AppPreferences.getEncryptedSessionTimeoutPin(context)
                        // Returns null without decrypting when the key store lacks the alias, the
                        // preferences hold no PIN key, or no encrypted PIN is stored.
                        if (
                            !keyStoreHelper.hasKey("session_timeout_pin") ||
                            !hasKey ||
                            encryptedPin == null
                        ) return@decryptPin null
                        // The check above already returned null when this value was missing. Any
                        // exception from this block, including this !!, becomes null through the
                        // catch.
                        val sessionKey = AppPreferences.getSessionTimeoutPinKey(context)!!
                        val key = keyStoreHelper.getKey(
                            "session_timeout_pin",
                            sessionKey
                        )
                        val aesCipher = AesCipher("AES/ECB/PKCS5Padding")
                        aesCipher.decrypt(encryptedPin, key)
                    } catch (ex: Exception) {
                        null
                    }
                }

                // A null pin covers both "nothing stored" and "decryption failed", so observers
                // cannot tell these cases apart.
                value = VerifyPinState.Loaded(pin = pin)
            }
        }
    }
}
