/*
 * Logs analytics events so that each single-time event is sent at most once across launches. An
 * in-memory map skips repeats within the process, and a boolean stored under the event name skips
 * repeats after restarts.
 */
package opentelegram

import android.content.Context
import com.google.firebase.analytics.FirebaseAnalytics
import opentelegram.data.local.LocalStorage

object FirebaseAnalyticsController {
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private val singleEvents = hashMapOf<String, Boolean>()

    fun launchApp(appContext: Context) {
        // The null check makes repeat calls no-ops, so the launch event is only attempted once per
        // process.
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(appContext).apply {
                setAnalyticsCollectionEnabled(true)
            }

            logSingleTimeEvent("UserLaunchedApp_SingleTime")
        }
    }

    fun logSingleTimeEvent(event: String) {
        if (singleEvents[event] == null) {
            singleEvents[event] = true
            val sent = LocalStorage.takeBool(event)
            if (sent.not()) {
                firebaseAnalytics?.logEvent(event, null)
                LocalStorage.saveSync(event, true.toString())
            }
        }
    }
}
