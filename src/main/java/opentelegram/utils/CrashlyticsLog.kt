/*
 * Sends user identity and log messages to Firebase Crashlytics, remembering the last username so
 * repeated initUser calls for the same user skip the setup.
 */
package opentelegram.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.telegram.tgnet.TLRPC

object CrashlyticsLog {

    private var username: String? = null

    fun initUser(user: TLRPC.User) {
        if (username != null && username!! == user.username) {
            return
        }
        username = user.username
        FirebaseCrashlytics.getInstance().setUserId(user.username)
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("Name", listOfNotNull(user.first_name, user.last_name).joinToString(" "))
        }
    }

    /**
     * Each call adds msg to the log and records a non-fatal exception whose message is the tag.
     */
    fun log(tag: String, msg: String) {
        FirebaseCrashlytics.getInstance().log(msg)
        FirebaseCrashlytics.getInstance().recordException(Throwable(tag))
    }

    fun logIssue(msg: String) {
        log("User Issue", msg)
    }

}
