package me.welretor.api.callbacks

import me.welretor.api.impl.response.ApiResponse
import me.welretor.api.services.ApiError

/**
 * Receives the outcome of an ApiService call on the main thread: onResponse for a 2xx answer,
 * onError for an error answer, onException when no usable answer came.
 */
abstract class ApiResponseListener<T : Any?> {
    abstract fun onResponse(response: ApiResponse<T>)
    abstract fun onException(error: ApiError)
    abstract fun onError(error: ApiError)
}
