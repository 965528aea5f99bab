package opentelegram.data.remote.dto.response.deposit

/**
 * url is the payment page the user opens to pay for the deposit.
 */
data class DepositConfirmationResponse(
    val url: String? = null
)
