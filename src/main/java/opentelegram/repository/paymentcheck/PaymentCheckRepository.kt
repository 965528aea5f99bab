/*
 * Declares observable unsent payment-check state and callbacks for app launch, confirmed transfers
 * and a created payment-check URI.
 */
package opentelegram.repository.paymentcheck

import android.net.Uri
import androidx.lifecycle.LiveData
import opentelegram.data.local.db.entity.PaymentCheckEntity
import org.telegram.messenger.AccountInstance

interface PaymentCheckRepository {
    /**
     * The value type is nullable, so observers must handle a null check.
     */
    val unsentCheck: LiveData<PaymentCheckEntity?>
    fun appLaunched(accountId: Long)
    fun transferConfirmed(accountId: Long, check: PaymentCheckEntity)
    fun paymentCheckUriCreated(account: AccountInstance, userId: Long, uri: Uri, transactionId: String, mimetype: String)
}
