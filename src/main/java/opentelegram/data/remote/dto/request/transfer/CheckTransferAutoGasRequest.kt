/*
 * Request body carrying a single token string, sent as token.
 */
package opentelegram.data.remote.dto.request.transfer

data class CheckTransferAutoGasRequest(
    val token: String
)
