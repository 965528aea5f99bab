/*
 * Pairs a fiat currency with an amount kept as text.
 */
package opentelegram.data.remote.dto.response

data class UserTokenBalance(
    val currency: TokenCurrencyType?,
    val amount: String?
)
