/*
 * Tracks locally stored payment checks for a user and polls the short transfer history endpoint
 * until none remain, posting one server-confirmed check at a time to unsentCheck.
 * transferConfirmed stores a check and starts the loop if it is idle, and appLaunched only starts
 * it. The loop, addLocalCheck and paymentCheckUriCreated share the isBusy, hasNewCheck and
 * isMessageSent flags, so the running loop rereads the database after changes.
 * paymentCheckUriCreated deletes the check, clears unsentCheck and sends the image to the chat.
 */
package opentelegram.repository.paymentcheck

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import opentelegram.data.local.db.DBProvider
import opentelegram.data.local.db.entity.PaymentCheckEntity
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.request.history.ShortTransactionHistoryRequest
import opentelegram.data.remote.ioScope
import opentelegram.utils.CrashlyticsLog
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.SendMessagesHelper

internal class PaymentCheckRepositoryImpl : PaymentCheckRepository {
    /**
     * Set when a loop starts and cleared on each of its exits, so callers skip launching a second
     * loop.
     */
    private var isBusy = false
    /**
     * Set by addLocalCheck and by paymentCheckUriCreated; the loop resets them after rereading the
     * database.
     */
    var hasNewCheck = false
    var isMessageSent = false
    /**
     * The last entity posted to unsentCheck, so the same check is not posted again on the
     * following polls.
     */
    private var currentCheck: PaymentCheckEntity? = null
    private val _unsentCheck = MutableLiveData<PaymentCheckEntity?>()
    override val unsentCheck: LiveData<PaymentCheckEntity?> = _unsentCheck
    private val transactionsWithoutPaymentCheck = mutableListOf<String>()

    /**
     * Passes launchedWithCheck = true, so the first poll runs at once and the wait comes after
     * each pass.
     */
    override fun appLaunched(uid: Long) {
        if (!isBusy)
            ioScope.launch {
                CrashlyticsLog.log(
                    "PAYMENT_CHECK_TEST appLaunched. Loop started",
                    "appLaunched. Loop started"
                )
                startLoop(uid, true)
            }
    }

    override fun transferConfirmed(uid: Long, paymentCheck: PaymentCheckEntity) {
        ioScope.launch {
            addLocalCheck(paymentCheck)
            // Checked after the upsert: a loop that is already running sees the new check through
            // hasNewCheck instead.
            if (!isBusy) {
                ioScope.launch { startLoop(uid) }
            }
        }
    }

    private suspend fun addLocalCheck(entity: PaymentCheckEntity) {
        CrashlyticsLog.log("PAYMENT_CHECK_TEST addLocalCheck", "addLocalCheck")
        DBProvider.paymentCheckDao?.upsert(entity)
        hasNewCheck = true
    }

    // Polls the server every 45 seconds until no stored checks remain for the user.
    private suspend fun startLoop(uid: Long, launchedWithCheck: Boolean = false) {
        isBusy = true
        var allChecks = DBProvider.paymentCheckDao?.getAllByUserOwnerId(uid)
        while (allChecks?.isNotEmpty() == true) {
            CrashlyticsLog.log("PAYMENT_CHECK_TEST checksNotEmpty", "checksNotEmpty")
            // With launchedWithCheck false the wait comes before each poll, so after
            // transferConfirmed the first request goes out 45000 ms later.
            if (!launchedWithCheck) delay(45000)
            // If both flags are set, only isMessageSent is reset, and hasNewCheck stays true until
            // a later pass.
            if(isMessageSent) {
                isMessageSent = false
                allChecks = DBProvider.paymentCheckDao?.getAllByUserOwnerId(uid)
            } else if(hasNewCheck) {
                hasNewCheck = false
                allChecks = DBProvider.paymentCheckDao?.getAllByUserOwnerId(uid)
            }

            if (allChecks?.isNotEmpty() == true) {
                val shortHistoryResponse = HttpClient.client.getShortTransferHistory(uid = uid, request = ShortTransactionHistoryRequest(allChecks.map { it.id }))
                if (shortHistoryResponse is NetworkResponse.Success) {
                    // An empty history ends the loop unless a check was added meanwhile; in that
                    // case the list is reloaded, find then returns null and polling continues.
                    if (shortHistoryResponse.body.isEmpty()){
                        if (!hasNewCheck) {
                            isBusy = false
                            return
                        } else {
                            allChecks = DBProvider.paymentCheckDao?.getAllByUserOwnerId(uid)
                        }
                    }
                    // Only the first transaction marked successful is posted per pass; others wait
                    // for later polls.
                    val checkedTransaction = shortHistoryResponse.body.find { it.success == true }
                    if (checkedTransaction != null) {
                        val checkedEntity = allChecks?.find { it.id == checkedTransaction.id }
                        if (checkedEntity != null && currentCheck != checkedEntity) {
                            CrashlyticsLog.log("PAYMENT_CHECK_TEST unsentCheck.postValue()", "unsentCheck.postValue()")
                            currentCheck = checkedEntity
                            _unsentCheck.postValue(checkedEntity)
                        }
                    }
                }
            } else {
                CrashlyticsLog.log("PAYMENT_CHECK_TEST loopCanceled", "loopCanceled")
                isBusy = false
                return
            }
            CrashlyticsLog.log("PAYMENT_CHECK_TEST", "Loop nextIteration")
            if (launchedWithCheck) delay(45000)
        }
        isBusy = false
        return
    }

    @Suppress("SameParameterValue")
    override fun paymentCheckUriCreated(
        account: AccountInstance,
        dialogId: Long,
        uri: Uri,
        transactionId: String,
        extra: String
    ) {
        CrashlyticsLog.log("PAYMENT_CHECK_TEST uri created!t", "uri created")
        // The database delete and isMessageSent run in a coroutine, so the loop drops the check
        // from its list on its next reread.
        transactionsWithoutPaymentCheck.remove(transactionId)
        ioScope.launch {
            DBProvider.paymentCheckDao?.deleteById(transactionId)
            isMessageSent = true
            _unsentCheck.postValue(null)
        }

        // Sending starts without waiting for the delete coroutine to finish.
        SendMessagesHelper.prepareSendingPhoto(
            account,
            null,
            uri,
            dialogId,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            0,
            null,
            true,
            0
        )
        CrashlyticsLog.log("PAYMENT_CHECK_TEST photo sent", "photo sent")
    }

    companion object
}
