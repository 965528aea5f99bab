/*
 * Wraps token lists grouped by blockchain; both fiat totals stay private strings.
 */
package opentelegram.data.remote.dto.response

data class TokenPageResponse(
    val tokens: List<TokenPageTokensByBlockchainResponse>?,
    private val total_amount_rub: String?,
    private val total_amount_usd: String?
)
