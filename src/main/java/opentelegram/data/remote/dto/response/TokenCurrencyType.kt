/*
 * Fixed set of fiat currency codes that UserTokenBalance.currency may hold.
 */
package opentelegram.data.remote.dto.response

enum class TokenCurrencyType {
    RUB,
    USD,
    EUR
}
