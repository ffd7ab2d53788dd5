/*
 * Logs the result of a logout API call and tells the optional listener that logout is done on both
 * success and failure, so the logout flow goes on even when the server call fails.
 */
package me.welretor.api.callbacks

import me.welretor.api.impl.response.ApiResponse
import me.welretor.api.services.ApiError
import me.welretor.util.AppLog

class LogoutCallback(
        private val listener: LogoutListener? = null
) : ApiCallback<Boolean>() {
    override fun onSuccess(response: ApiResponse<Boolean>) {
        AppLog.info("logout api call success: ${response.success}")
        listener?.onLogoutCompleted()
    }

    override fun onFailure(error: ApiError) {
        AppLog.error("logout api call fail: ${error.localizedMessage}")
        listener?.onLogoutCompleted()
    }
}
