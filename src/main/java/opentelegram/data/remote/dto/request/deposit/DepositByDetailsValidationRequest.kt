/*
 * Request body for validating a deposit by details. It carries a FiatType currency, a token, the
 * fromAcc and fromFio fields, and the input and output amounts and IP as strings.
 */
package opentelegram.data.remote.dto.request.deposit

import opentelegram.utils.FiatType

data class DepositByDetailsValidationRequest(
    private val currency: FiatType,
    private val token: String,
    private val fromAcc: String,
    private val fromFio: String,
    private val amountIn: String,
    private val amountOut: String,
    private val ip: String,
)
