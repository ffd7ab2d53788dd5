/*
 * Collapses the listener's three outcomes into two: a response goes to onSuccess, while exceptions
 * and errors both go to onFailure.
 */
package me.welretor.api.callbacks

import me.welretor.api.impl.response.ApiResponse
import me.welretor.api.services.ApiError

abstract class ApiCallback<T : Any?> : ApiResponseListener<T>() {
    override fun onResponse(response: ApiResponse<T>) {
        onSuccess(response)
    }

    override fun onException(error: ApiError) {
        onFailure(error)
    }

    override fun onError(error: ApiError) {
        onFailure(error)
    }

    /**
     * Responses whose success flag is false still arrive here, so subclasses check
     * response.success themselves.
     */
    abstract fun onSuccess(response: ApiResponse<T>)
    abstract fun onFailure(error: ApiError)
}
