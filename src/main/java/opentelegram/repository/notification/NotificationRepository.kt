/*
 * Declares observable notification count and fiat balance, plus calls that start a loop and report
 * account, fiat-type or checked-notification changes.
 */
package opentelegram.repository.notification

import androidx.lifecycle.LiveData

interface NotificationRepository {

    val notificationsCount: LiveData<Long>

    val fiatBalance: LiveData<String>
    fun getLastSavedFiatBalance(): String?

    fun startLoop()
    fun accountChanged(accountId: Long)
    fun fiatTypeChanged()
    fun notificationsChecked()
}
