package opentelegram.data.remote

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Writes the HTTP log lines (requests and responses with their bodies) to the debug log.
 */
class BodyLoggingInterceptor : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        Log.d("HttpClient", message)
    }
}
