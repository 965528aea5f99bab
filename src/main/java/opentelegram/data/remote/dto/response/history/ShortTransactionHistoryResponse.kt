/*
 * Holds a transaction history entry's id and a nullable success flag.
 */
package opentelegram.data.remote.dto.response.history

data class ShortTransactionHistoryResponse(
    val id: String? = null,
    val success: Boolean? = null
)
