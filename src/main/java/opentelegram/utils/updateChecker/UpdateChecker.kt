/*
 * Checks at startup whether a stored build version differs from the running one, downloads that
 * APK into app-private storage, and posts a notification that opens the package installer on it.
 * The stored new-version string drives both the comparison and every file name. LocalStorage
 * remembers which version was already downloaded, so a later start skips straight to the
 * notification. Only applicationCreated is public; it runs startUpdate, then downloadApk, then
 * createUpdateNotification in sequence on the caller's thread, since OkHttp's execute() blocks.
 */
package opentelegram.utils.updateChecker

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream

import okhttp3.Request

import opentelegram.data.local.LocalStorage
import opentelegram.data.remote.HttpClient
import opentelegram.utils.CrashlyticsLog

import org.telegram.messenger.BuildVars
import org.telegram.messenger.NotificationsController
import org.telegram.messenger.R

class UpdateChecker(private val context: Context) {

    /**
     * Read once per instance; null means no update is advertised, which makes applicationCreated
     * do nothing.
     */
    private val newVersion by lazy { LocalStorage.takeString("zenApiNewApkVersion") }

    private val curVersion by lazy { BuildVars.BUILD_VERSION }

    private val updatesFolder get() = context.filesDir
    /**
     * Rebuilt on each access from newVersion, e.g. version "1234" gives teegra-build-1234.apk
     * inside filesDir.
     */
    private val updateFile get() = File(updatesFolder, "teegra-build-$newVersion.apk")
    private val crcFile get() = File(updatesFolder, "teegra-build-$newVersion.crc")

    /**
     * On API 24+ the file goes through the FileProvider under packageName + ".provider";
     * getFileStreamPath also resolves inside filesDir. Older versions make the file world-readable
     * so the installer can open the plain file URI.
     */
    private val uri get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        FileProvider.getUriForFile(context, context.packageName + ".provider", context.getFileStreamPath("teegra-build-$newVersion.apk"))
    else
        File(updateFile.absolutePath).let {
            it.setReadable(true, false)
            Uri.fromFile(it)
        }

    fun applicationCreated() {
        // Any difference triggers the update, not only a higher version, because this is a plain
        // string inequality.
        if (newVersion != null && curVersion.toString() != newVersion) {
            startUpdate()
        }
    }

    private fun startUpdate() {
        val zenApiApkDownloadUrl = LocalStorage.takeString("zenApiApkDownloadUrl") ?: return
        val tonWalletDownloadedVersion = LocalStorage.takeString("tonWalletDownloadedVersion")
        // A recorded download of this exact version skips the network and only re-posts the
        // notification.
        if (!tonWalletDownloadedVersion.isNullOrEmpty() && tonWalletDownloadedVersion == newVersion) {
            createUpdateNotification()
        } else {
            downloadApk(zenApiApkDownloadUrl)
        }
    }

    private fun downloadApk(url: String) {
        try {
            if (updateFile.exists()) FileUtils.deleteFile(updateFile)
            if (crcFile.exists()) FileUtils.deleteFile(crcFile)

            val request = Request.Builder().url(url).build()
            // A failed response or a missing body skips the writing and notification steps
            // silently; use closes the response either way.
            HttpClient.httpClient.newCall(request).execute().use { response ->
                response.takeIf { it.isSuccessful }?.body?.source()?.let {
                    FileOutputStream(updateFile).use { out -> out.write(it.inputStream().readBytes()) }
                    // Recorded only after the bytes are written, so an exception earlier leaves it
                    // unset and the next start downloads again.
                    LocalStorage.save("tonWalletDownloadedVersion", newVersion)
                    createCrcFile()
                    createUpdateNotification()
                }
            }
        } catch (e: Exception) {
            CrashlyticsLog.log("UpdateChecker", "downloadApk: $url exception: $e")
        }
    }

    // No checksum file is written.
    private fun createCrcFile() {
    }

    private fun createUpdateNotification() {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = createUpdateIntent()

        // API 31+ requires an explicit mutability flag on PendingIntent.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.getActivity(
                context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE
            )
        else
            PendingIntent.getActivity(
                context, 0,
                intent, PendingIntent.FLAG_ONE_SHOT
            )

        val notification = NotificationCompat.Builder(context)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_ton_trade)
            .setContentText(context.getString(R.string.OpenTelegramUpdateText))
            .setChannelId(NotificationsController.OTHER_NOTIFICATIONS_CHANNEL)
            .setContentIntent(pendingIntent)
            .build()

        // A fixed id makes a repeated post replace the earlier notification.
        notificationManager.notify(5, notification)
    }

    private fun createUpdateIntent() = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/vnd.android.package-archive")
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Lets the installer read the content URI built by uri.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        putExtra(Intent.EXTRA_RETURN_RESULT, true)
    }
}
