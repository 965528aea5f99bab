// Stand-in for the NetworkResponseAdapter library (com.haroldadmin.cnradapter), which no registry serves.
package com.haroldadmin.cnradapter

import java.io.IOException

/**
 * The outcome of an API call: a 2xx answer, another HTTP answer, a network failure or anything else.
 */
sealed class NetworkResponse<out S : Any, out E : Any> {

    data class Success<S : Any>(val body: S, val code: Int) : NetworkResponse<S, Nothing>()

    data class ServerError<E : Any>(val body: E?, val code: Int) : NetworkResponse<Nothing, E>()

    data class NetworkError(val error: IOException) : NetworkResponse<Nothing, Nothing>()

    data class UnknownError(val error: Throwable) : NetworkResponse<Nothing, Nothing>()
}
