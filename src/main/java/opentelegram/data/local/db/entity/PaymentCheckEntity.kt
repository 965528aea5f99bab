/*
 * Defines one payment-check row per text id. Amounts, addresses and dates are held as strings.
 * Only tokenIcon and scanerUrl may be null.
 */
package opentelegram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "paymentCheckTable")
data class PaymentCheckEntity(
    @PrimaryKey
    val id: String,
    val isSuccess: Boolean,
    val ownerUserId: Long,
    val peerUserId: Long,
    val transferAmount: String,
    val transferAddress: String,
    val tokenName: String,
    val tokenCurrency: String,
    val tokenIcon: String?,
    val createdDate: String,
    val scanerUrl: String? = null,
)
