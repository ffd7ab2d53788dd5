/*
 * Receives Firebase push messages and token refreshes. The payload entry of a message's data map
 * goes to PayloadNotifier for display. A new token is registered only when the user is logged in
 * with a non-blank access token, the app is in the foreground and the device is online. Then the
 * stored token is unregistered before the new one is registered. Each API call waits on a latch
 * with a count of one, so the two calls run strictly in order on the calling thread.
 */
package me.welretor.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import me.welretor.AppPreferences
import me.welretor.WelreTorApplication
import me.welretor.EventConfigManager
import me.welretor.api.ApiService
import me.welretor.api.callbacks.identity.SharedPrefCredentialsProvider
import me.welretor.api.callbacks.ApiCallback
import me.welretor.api.impl.response.ApiResponse
import me.welretor.api.services.ApiError
import me.welretor.ui.util.PayloadNotifier
import me.welretor.util.AppLog
import me.welretor.util.ConnectivityChecker
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class DDFcmService : FirebaseMessagingService() {

    companion object {
        private const val TAG = "DDFcmService"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLog.debug(TAG, "Received: push")

        // Messages with an empty data map are dropped; a map without a payload key passes null on
        // to handlePayload.
        remoteMessage.data.takeIf { it.isNotEmpty() }?.let { data ->
            handlePayload(data["payload"])
        }
    }

    private fun handlePayload(payload: String?) {
        AppLog.info(TAG, "trying to parse: $payload")
        PayloadNotifier(this.applicationContext, payload).show()
    }

    /**
     * All four checks must pass; for example, a logged-in user with the app in the background gets
     * no registration here.
     */
    private fun isReadyForRegistration(): Boolean {
        val accessToken = SharedPrefCredentialsProvider(applicationContext).get().accessToken
        return !accessToken.isNullOrBlank() && AppPreferences.isLoggedIn(applicationContext) && WelreTorApplication.getInstance().isInForeground && ConnectivityChecker.INST.isConnected(this)
    }

    /**
     * Replaces the registered push token with the new one, waiting for each API call to finish.
     */
    override fun onNewToken(token: String) {
        // Unregistering comes first so that the old token is released before the new one replaces
        // it in preferences; each step can block this thread for up to five minutes.
        if (isReadyForRegistration()) {
            unregisterToken()
            registerToken(token)
        } else {
            AppLog.info(TAG, "skipping token registration as either user is not logged in or access token is not yet available")
        }
    }

    private fun unregisterToken() {
        val currentToken = AppPreferences.getPushToken(applicationContext)
        // A stored token that is blank ends the method without any API call.
        if (currentToken != null && currentToken.isBlank()) return
        val appId = EventConfigManager.getInstance(applicationContext).appId

        // The latch is released by whichever callback runs, which turns the asynchronous API call
        // into a wait on this thread.
        val doneSignal = CountDownLatch(1)
        ApiService.unregister(currentToken, appId, object : ApiCallback<Boolean>() {
            override fun onSuccess(response: ApiResponse<Boolean>) {
                if (response.success) {
                    AppLog.debug(TAG, "Un-registration was successful")
                } else {
                    AppLog.debug(TAG, "Un-registration was unsuccessful")
                }
                doneSignal.countDown()
            }

            override fun onFailure(error: ApiError) {
                doneSignal.countDown()
            }
        })
        try {
            // The boolean from await is ignored, so a five-minute timeout or an interrupt lets the
            // method return just as a completed call would.
            doneSignal.await(5, TimeUnit.MINUTES)
        } catch (e: InterruptedException) {
        }
    }

    private fun registerToken(token: String) {
        val doneSignal = CountDownLatch(1)
        ApiService.register(token, object : ApiCallback<Boolean>() {
            override fun onSuccess(response: ApiResponse<Boolean>) {
                if (response.success) {
                    AppLog.debug(TAG, "Registration is ${response.data}")
                    // only store push token while registration status has been received (even if false is received)
                    AppPreferences.setPushToken(applicationContext, token)
                } else {
                    // The stored token stays unchanged here, so the next refresh unregisters that
                    // older token.
                    AppLog.debug(TAG, "Registration was not successful")
                }
                doneSignal.countDown()
            }

            override fun onFailure(error: ApiError) {
                doneSignal.countDown()
            }
        })
        try {
            doneSignal.await(5, TimeUnit.MINUTES)
        } catch (e: InterruptedException) {
        }
    }
}
