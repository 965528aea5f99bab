/*
 * Handles a one-time stored flag: the first check saves it and restarts the app, and later calls
 * only read it.
 */
package opentelegram.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import opentelegram.data.local.LocalStorage

object LaunchHelper {

    fun checkRebirthState(context: Context, rebirth: Boolean) {
        if (LocalStorage.takeString("tonWalletRebirth") == null) {
            // Saved synchronously before the exit so the restarted process finds the key and skips
            // this branch.
            LocalStorage.saveSync("tonWalletRebirth", rebirth.toString())
            val pm: PackageManager = context.packageManager
            val mainIntent: Intent = pm.getLaunchIntentForPackage(context.packageName)!!
            context.startActivity(Intent.makeRestartActivityTask(mainIntent.component))
            Runtime.getRuntime().exit(0)
        }
    }

    fun checkButtonState(): Boolean {
        // A missing value or one other than true or false gives false.
        return LocalStorage.takeString("tonWalletRebirth")?.toBooleanStrictOrNull() ?: false
    }

}
