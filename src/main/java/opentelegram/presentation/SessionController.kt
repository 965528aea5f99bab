/*
 * Reacts to session events for the active account. onResumed records the current user id and
 * starts the notification loop. When the account differs from the last one seen, it resets the
 * register use case and notification repository, then signs in by phone and stores the returned
 * status. It also passes dialog ids to TeegraUsersStorage and, on the IO scope, resends stored
 * deposit confirmations. turnOnNotifications turns on push delivery once per id, tracked through
 * the notification-setting table. userId is the only state kept here.
 */
package opentelegram.presentation

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import opentelegram.CurrentUserHelper
import opentelegram.data.local.LocalStorage
import opentelegram.data.local.TeegraUsersStorage
import opentelegram.data.local.db.DBProvider
import opentelegram.data.local.db.entity.NotificationSettingEntity
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalConfirmationRequest
import opentelegram.data.remote.dto.response.SignInResponse
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.ioc.UseCaseServiceLocator
import opentelegram.utils.CrashlyticsLog

import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.utils.callback

object SessionController {

    /**
     * Last account id seen by onResumed; it is null until the first call, so the first resume
     * always counts as an account change.
     */
    private var userId: Long? = null

    fun turnOnNotifications(id: Long, account: Int) {
        ioScope.launch {
            // A stored row marks this id as handled, so later calls for the same id leave the push
            // settings alone.
            if (DBProvider.notificationSettingDao?.getById(id.toString()) == null) {
                DBProvider.notificationSettingDao?.upsert(NotificationSettingEntity(id.toString()))
                CoroutineScope(Dispatchers.Main).launch {
                    val editor = MessagesController.getNotificationsSettings(account).edit()
                    editor.putBoolean("pushConnection", true)
                    editor.commit()
                    ConnectionsManager.getInstance(account).setPushConnectionEnabled(true)
                    editor.putBoolean("pushService", true)
                    editor.commit()
                    ApplicationLoader.startPushService()
                }
            }
        }
    }

    fun onResumed(
        id: Long,
        phone: String,
        dialogs: List<TLRPC.Dialog>
    ) {
        CurrentUserHelper.id = id

        RepositoryServiceLocator.notificationRepo.startLoop()

        if (userId == null || userId != id) {
            // аккаунт сменился объявляем об этом всем вложенным классам
            UseCaseServiceLocator.registerUseCase.accountChanged()
            RepositoryServiceLocator.notificationRepo.accountChanged(id)
            userId = id

            // The sign-in result arrives through a callback; a failure is only logged, and userId
            // stays set, so sign-in is not retried until the account changes.
            HttpClient.client
                .authViaPhone(uid = id, phone = phone)
                .callback {
                    setOnSuccess {
                        saveStatus(it.body())
                    }
                    setOnFailure {
                        CrashlyticsLog.log("SessionController", "checkStatusBarState: authViaPhone: onFailure $it")
                    }
                }

        }

        if (dialogs.isNotEmpty()) {
            // Only the dialog ids are passed on, and nothing is passed for an empty list.
            TeegraUsersStorage.proceedDialogs(dialogs.map { it.id })
        }

        ioScope.launch {
            checkDepositConfirmations(id)
        }
    }

    private fun saveStatus(data: SignInResponse?) {
        // Both status and color must be present; if either is missing, neither key is written, so
        // the stored pair stays consistent.
        val status = data?.status ?: return
        val colorStr = data.statusColor ?: return
        LocalStorage.save("tonWalletUserStatus", status)
        LocalStorage.save("tonWalletUserStatusColor", colorStr)
    }

    /** Resends stored deposit confirmations and drops those the server has answered. */
    private suspend fun checkDepositConfirmations(id: Long?) {
        id ?: return
        // A missing DAO or an empty table ends the call before any request is sent.
        val pendingPayments = DBProvider.depositConfirmationDao?.getAll() ?: return
        if (pendingPayments.isEmpty()) return
        for (pendingPayment in pendingPayments) {
            val resp = HttpClient.client.confirmDepositPayByUser(
                uid = id,
                request = WithdrawalConfirmationRequest(
                    withdrawId = pendingPayment.id
                )
            )
            // Success and ServerError both delete the row, so only the other outcomes, such as
            // network failures, keep it for the next resume.
            when (resp) {
                is NetworkResponse.Success -> {
                    DBProvider.depositConfirmationDao?.deleteById(pendingPayment.id)
                }
                is NetworkResponse.ServerError -> {
                    DBProvider.depositConfirmationDao?.deleteById(pendingPayment.id)
                }
                else -> {
                }
            }
        }

    }

}
