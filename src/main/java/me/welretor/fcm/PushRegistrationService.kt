/*
 * Runs push registration as queued background work. It fetches the current Firebase token and
 * compares it with the stored one. It stops when no token comes back or when the token is
 * unchanged. Otherwise it unregisters the old token, registers the new one and saves it only after
 * registration succeeds. Callback-based fetch and API calls are wrapped with suspendCoroutine and
 * driven by runBlocking, so every step finishes in sequence before onHandleWork returns.
 */
package me.welretor.fcm

import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import me.welretor.AppPreferences
import me.welretor.EventConfigManager
import me.welretor.ahpannualinternational1.R
import me.welretor.api.ApiService
import me.welretor.api.callbacks.ApiCallback
import me.welretor.api.impl.response.ApiResponse
import me.welretor.api.services.ApiError
import me.welretor.util.AppLog

class PushRegistrationService : JobIntentService() {

    companion object {
        private const val TAG = "PushRegistrationService"

        /**
         * Convenience method for enqueuing work in to this service.
         */
        fun enqueue(context: Context) = enqueueWork(
                context,
                PushRegistrationService::class.java,
                R.id.job_id_push_reg_service,
                Intent(context, PushRegistrationService::class.java)
        )
    }

    /**
     * JobIntentService calls onHandleWork off the main thread, so runBlocking can hold this thread
     * until the whole sequence ends.
     */
    override fun onHandleWork(intent: Intent) {
        AppLog.info(TAG, "registering for push")

        runBlocking {
            val currentToken = AppPreferences.getPushToken(this@PushRegistrationService)
            val newToken = fetchToken()
            // With no token fetched, the work ends and the stored token stays as it is.
            if (newToken == null) {
                AppLog.error(TAG, "Unable to get new token")
                return@runBlocking
            }
            // When the stored and fetched tokens are equal, for example both "abc", the work ends
            // before any API call, so enqueuing repeatedly costs only a fetch.
            if (newToken == currentToken) {
                AppLog.info(TAG, "already registered for push")
                return@runBlocking
            }

            // Current device token
            if (currentToken.isNotBlank()) {
                // Only a non-blank stored token is unregistered; an empty value means there is
                // nothing earlier to release.
                val appId = EventConfigManager.getInstance(this@PushRegistrationService).appId
                // A failed unregister is only logged; registration of the new token goes ahead
                // either way.
                if (unregisterToken(currentToken, appId)) {
                    AppLog.info(TAG, "Unregistered current push token")
                } else {
                    AppLog.error(TAG, "Failed to unregister current push token")
                }
            }

            // New device token
            if (!registerToken(newToken)) {
                // Because the token is not saved on failure, the next run sees a different stored
                // token and tries again.
                AppLog.error(TAG, "Failed to register new push token")
                return@runBlocking
            }

            // Here the token is saved only after the server reports success for registering it.
            AppPreferences.setPushToken(this@PushRegistrationService, newToken)
            AppLog.info(TAG, "push registration successful")
        }
    }

    /**
     * Suspends until FirebaseTokenFetcher calls back, then resumes with the token it passes, which
     * may be null.
     */
    private suspend fun fetchToken(): String? = suspendCoroutine { cont ->
        return@suspendCoroutine FirebaseTokenFetcher.fetch { token ->
            cont.resume(token)
        }
    }

    /**
     * The success flag becomes the result, and any exception or error becomes false; the coroutine
     * resumes only when one of these callbacks runs, and a second resume would throw
     * IllegalStateException.
     */
    private suspend fun registerToken(token: String): Boolean = suspendCoroutine { cont ->
        ApiService.register(token, object : ApiCallback<Boolean>() {
            override fun onSuccess(response: ApiResponse<Boolean>) {
                cont.resume(response.success)
            }

            override fun onFailure(error: ApiError) {
                cont.resume(false)
            }
        })
    }

    /**
     * Same shape as registerToken: the response's success flag is the result, and a failure
     * callback gives false.
     */
    private suspend fun unregisterToken(token: String, appId: String): Boolean = suspendCoroutine { cont ->
        ApiService.unregister(token, appId, object : ApiCallback<Boolean>() {
            override fun onSuccess(response: ApiResponse<Boolean>) {
                cont.resume(response.success)
            }

            override fun onFailure(error: ApiError) {
                cont.resume(false)
            }
        })
    }
}
