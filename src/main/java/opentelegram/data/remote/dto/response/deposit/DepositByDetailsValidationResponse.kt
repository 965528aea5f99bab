/*
 * Carries a validated card deposit: the fiat amount and currency, the commission, and the
 * resulting coin amount and coin currency, each nullable.
 */
package opentelegram.data.remote.dto.response.deposit

import opentelegram.utils.FiatType

data class DepositByDetailsValidationResponse(
    val card: String? = null,
    val amount: String? = null,
    val currency: FiatType? = null,
    val commission: String? = null,
    val coin_amount: String? = null,
    val coin_currency: String? = null
)
