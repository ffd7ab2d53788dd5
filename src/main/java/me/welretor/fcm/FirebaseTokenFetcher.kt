package me.welretor.fcm

import com.google.firebase.messaging.FirebaseMessaging
import me.welretor.util.AppLog

/**
 * Fetches the device's push token from Firebase messaging.
 */
object FirebaseTokenFetcher {
    private const val TAG = "FirebaseTokenFetcher"

    /**
     * Calls back with the token, or with null when none could be had.
     */
    fun fetch(callback: (String?) -> Unit) {
        val token = try {
            FirebaseMessaging.getInstance().token
        } catch (e: Exception) {
            AppLog.e(TAG, "Unable to fetch push token: ${e.localizedMessage}", e)
            null
        }
        callback(token)
    }
}
