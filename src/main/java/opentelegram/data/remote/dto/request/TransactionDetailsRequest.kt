/*
 * Request body carrying a single transaction id, sent as transactionId.
 */
package opentelegram.data.remote.dto.request

data class TransactionDetailsRequest(
    val transactionId: String
)
