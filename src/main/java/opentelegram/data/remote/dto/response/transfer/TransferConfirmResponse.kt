package opentelegram.data.remote.dto.response.transfer

/**
 * Transfer confirmation response
 */
data class TransferConfirmResponse(
    val success: Boolean? = null,
    private val error_message: String? = null
)
