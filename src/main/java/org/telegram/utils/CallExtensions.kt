package org.telegram.utils

import retrofit2.Call

/**
 * Enqueues the call with a CallBackKt set up by [setup], e.g. `call callback { setOnSuccess { ... } }`.
 */
infix fun <T> Call<T>.callback(setup: CallBackKt<T>.() -> Unit) {
    enqueue(CallBackKt<T>().apply(setup))
}
