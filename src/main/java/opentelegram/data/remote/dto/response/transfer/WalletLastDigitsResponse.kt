package opentelegram.data.remote.dto.response.transfer

/**
 * Wallet last digits API response
 */
data class WalletLastDigitsResponse(
    val walletLastPart: String? = null
)
