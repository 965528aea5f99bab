/*
 * Toggles a stored test-mode flag, then restarts the app. Test mode is on only when the current
 * user is allowed it and the stored flag is true. A click stores the negation of that combined
 * value.
 */
package opentelegram

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import opentelegram.data.local.LocalStorage

object TestModeInteractor {
    private const val TEST_MODE_KEY = "openTelegramIsTestMode"

    fun checkIsTestMode() = isTestModeAvailable() && LocalStorage.takeBool(TEST_MODE_KEY)

    // Test mode is only offered to the user ids listed in the dot-separated string
    fun isTestModeAvailable() =
        CurrentUserHelper.id?.let { "null".split(".").contains(it.toString()) }
            ?: false

    fun testModeClicked(activity: Activity) {
        val newState = checkIsTestMode().not()
        // Committed synchronously because rebirthApp ends the process right after starting the new
        // task.
        LocalStorage.saveSync(TEST_MODE_KEY, newState.toString())
        rebirthApp(activity)
    }

    private fun rebirthApp(activity: Activity) {
        val packageManager: PackageManager = activity.packageManager
        val intent: Intent? =
            packageManager.getLaunchIntentForPackage(activity.packageName)
        val componentName: ComponentName? = intent?.component
        // makeRestartActivityTask clears the existing task and starts the launcher activity as its
        // root.
        val mainIntent: Intent = Intent.makeRestartActivityTask(componentName)
        activity.startActivity(mainIntent)
        Runtime.getRuntime().exit(0)
    }
}
