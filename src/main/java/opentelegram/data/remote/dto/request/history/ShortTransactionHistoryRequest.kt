/*
 * Lists the transaction IDs sent in a short transaction-history request body.
 */
package opentelegram.data.remote.dto.request.history

data class ShortTransactionHistoryRequest(
    val transactionsIds: List<String>
)
