/*
 * Polls a backend every 30 seconds for the current user's notification count and fiat balance, and
 * publishes both through LiveData. The count also drives a single shade notification that opens
 * LaunchActivity, and a count of zero removes it. The last good formatted balance is cached per
 * user in LocalStorage and shown whenever a fetch fails or returns nothing usable. Changing the
 * account or the fiat type clears both values, then fetches them again at once.
 */
package opentelegram.repository.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import opentelegram.CurrentUserHelper
import opentelegram.data.RateUtils
import opentelegram.data.local.LocalStorage
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.utils.CrashlyticsLog
import opentelegram.utils.checkUserFiatType

import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.NotificationsController
import org.telegram.messenger.R
import org.telegram.ui.LaunchActivity

class NotificationRepositoryImpl : NotificationRepository {

    companion object {
        private const val TAG = "NotificationRepo"
    }

    /**
     * Stops startLoop from starting a second polling coroutine; the loop keeps running while this
     * stays true.
     */
    private var isTimerLaunched = false

    private val _notificationsCount = MutableLiveData<Long>()
    override val notificationsCount: LiveData<Long> = _notificationsCount

    private val _fiatBalance = MutableLiveData<String>()
    override val fiatBalance: LiveData<String> = _fiatBalance

    /**
     * Lazy, so the system service is only looked up the first time a notification is posted or
     * cancelled.
     */
    private val notificationManager: NotificationManager by lazy {
        ApplicationLoader.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun startLoop() {
        if (isTimerLaunched) return
        isTimerLaunched = true
        ioScope.launch {
            while (isTimerLaunched) {
                checkNotificationsCount()
                checkBalance()
                // Both checks run before the first pause, so the first values arrive right away
                // rather than after 30 seconds.
                delay(30000L)
            }
        }
    }

    override fun fiatTypeChanged() {
        // Uses setValue, so this must be called on the main thread; it clears the old currency's
        // values before they are fetched again.
        _fiatBalance.value = ""
        _notificationsCount.value = 0
        createAppNotification(0)
        ioScope.launch {
            checkBalance()
            checkNotificationsCount()
        }
    }

    /**
     * accountId is not read; the checks take the user from CurrentUserHelper.id.
     */
    override fun accountChanged(accountId: Long) {
        _fiatBalance.value = ""
        _notificationsCount.value = 0
        createAppNotification(0)
        ioScope.launch {
            checkBalance()
            checkNotificationsCount()
        }
    }

    override fun notificationsChecked() {
        // postValue lets this run from any thread; a count of 0 makes createAppNotification cancel
        // the notification.
        _notificationsCount.postValue(0)
        createAppNotification(0)
    }

    override fun getLastSavedFiatBalance(): String {
        // A missing id is treated as 0, which is logged and yields an empty string.
        val uid = CurrentUserHelper.id ?: 0L
        if (uid == 0L) {
            CrashlyticsLog.log(TAG, "getLastSavedFiatBalance() uid == 0L")
            return ""
        }
        // если нет, тогда увы вернем пустоту
        return LocalStorage.takeString("tonWalletUiBalance$uid") ?: ""
    }

    /**
     * Reads the per-user cache written by saveLastFiatBalanceById; it is empty if nothing was
     * saved yet.
     */
    private fun getLastSavedFiatBalanceById(id: Long): String {
        if (id == 0L) {
            CrashlyticsLog.log(TAG, "getLastSavedFiatBalanceById uid == 0L")
            return ""
        }
        // если нет, тогда увы вернем пустоту
        return LocalStorage.takeString("tonWalletUiBalance$id") ?: ""
    }

    /**
     * checkBalance calls this only after a balance was parsed and formatted, so the cache holds
     * the last good value.
     */
    private fun saveLastFiatBalanceById(id: Long, balance: String) {
        if (id == 0L) {
            CrashlyticsLog.log(TAG, "saveLastFiatBalanceById uid == 0L")
            return
        }
        LocalStorage.save("tonWalletUiBalance$id", balance)
    }

    /**
     * создаем кастомное сообщение в шторку уведомлений
     * по которому будем переходить в сам опентелеграм
     */
    internal fun createAppNotification(notificationCount: Long) {
        // A zero count cancels notification 6 instead of posting an empty one.
        if (notificationCount == 0L) {
            notificationManager.cancel(6)
            return
        }

        val intent = Intent(ApplicationLoader.applicationContext, LaunchActivity::class.java)
        // The random part makes each Intent differ, so getActivity with request code 0 creates a
        // new PendingIntent instead of matching an earlier one.
        intent.action = "com.tmessages.openchat" + Math.random() + Int.MAX_VALUE
        // API 31 and later require a mutability flag on PendingIntent; older versions get
        // FLAG_ONE_SHOT.
        val flags: Int = if (Build.VERSION.SDK_INT >= 31) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }
        val contentIntent =
            PendingIntent.getActivity(ApplicationLoader.applicationContext, 0, intent, flags)

        val notification = NotificationCompat.Builder(ApplicationLoader.applicationContext)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.ic_ton_teegra_clear_notification)
            .setContentTitle(ApplicationLoader.applicationContext.getString(R.string.OpenTelegramNotificationTitle))
            .setContentText(ApplicationLoader.applicationContext.getString(R.string.OpenTelegramNotificationHasNotifications) + " " + notificationCount)
            .setChannelId(NotificationsController.OTHER_NOTIFICATIONS_CHANNEL)
            .setContentIntent(contentIntent)
            .build()

        // Reusing id 6 replaces any existing notification, so at most one is shown and its count
        // changes in place.
        notificationManager.notify(6, notification)
    }

    private suspend fun checkBalance() {
        // With no user, nothing is posted and the previous balance stays.
        val uid = CurrentUserHelper.id ?: 0L
        if (uid == 0L) {
            CrashlyticsLog.log(TAG, "checkBalance uid == 0L")
            return
        }
        when (val response = HttpClient.client.getTokensFiatBalance(
                uid = uid,
                currency = checkUserFiatType()
            )) {
            is NetworkResponse.Success -> {
                val s = response.body.balance
                if (s == null) {
                    _fiatBalance.postValue(getLastSavedFiatBalanceById(uid))
                } else {
                    // For example, "1E+3" becomes "1000" before being passed to formatPlainString
                    // with 2; text that does not parse gives null and the cached value is used.
                    val result =
                        s.toBigDecimalOrNull()?.toPlainString()?.let {
                            RateUtils.formatPlainString(it, 2)
                        }
                    if (result != null) {
                        _fiatBalance.postValue(result)
                        saveLastFiatBalanceById(uid, result)
                    } else {
                        _fiatBalance.postValue(getLastSavedFiatBalanceById(uid))
                    }
                }
            }
            else -> {
                // Any non-success response falls back to the cached balance for this user.
                _fiatBalance.postValue(getLastSavedFiatBalanceById(uid))
            }
        }
    }

    private suspend fun checkNotificationsCount() {
        // With no user, the request is sent with uid 0.
        when (val response = HttpClient.client.getNotificationsCount(uid = CurrentUserHelper.id ?: 0L)) {
            is NetworkResponse.Success -> {
                // Sums the map's values; for example {a=2, b=3} gives 5, an empty map gives 0, and
                // a null map gives null.
                val count = response.body.transactions?.values?.sum()
                if (count != null) {
                    _notificationsCount.postValue(count)
                    // The LiveData is posted from the IO coroutine, while the notification is
                    // built in a new main-thread coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        createAppNotification(count)
                    }
                } else {
                    CrashlyticsLog.log(TAG, "checkNotificationsCount() ${response.body}")
                    _notificationsCount.postValue(0)
                    CoroutineScope(Dispatchers.Main).launch {
                        createAppNotification(0)
                    }
                }
            }
            else -> {
                // Any failed request resets the count to 0 and removes the notification.
                _notificationsCount.postValue(0)
                CoroutineScope(Dispatchers.Main).launch {
                    createAppNotification(0)
                }
            }
        }
    }
}
