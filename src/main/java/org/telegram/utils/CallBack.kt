package org.telegram.utils

import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapts Retrofit's Callback to optional lambdas, so callers set only the handlers they need and
 * unset events are ignored.
 */
class CallBackKt<T> : Callback<T> {

    /**
     * Retrofit calls onResponse for any completed HTTP exchange, so this handler also receives
     * error status codes.
     */
    private var onSuccess: ((Response<T>) -> Unit)? = null
    private var onFailure: ((String) -> Unit)? = null

    /**
     * Passing null clears the handler, and each call replaces the previous one.
     */
    fun setOnSuccess(callback: ((Response<T>) -> Unit)?) { onSuccess = callback }
    fun setOnFailure(callback: ((String) -> Unit)?) { onFailure = callback }

    override fun onFailure(call: Call<T>, t: Throwable) {
        // Reads the status code from the request body; falls back to "0" if it cannot be parsed
        val statusCode = try {
            JSONObject(call.request().body.toString()).get("statusCode").toString()
        } catch (ignored: Exception) {
            "0"
        }

        // If no failure handler is set, the failure is dropped silently.
        onFailure?.invoke(statusCode)
    }

    override fun onResponse(call: Call<T>, response: Response<T>) {
        onSuccess?.invoke(response)
    }
}
