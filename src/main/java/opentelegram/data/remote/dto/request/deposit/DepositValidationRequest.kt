/*
 * Request body for validating a deposit. It matches the details variant except that a free-text
 * direction replaces the FiatType currency.
 */
package opentelegram.data.remote.dto.request.deposit

data class DepositValidationRequest(
    private val direction: String,
    private val token: String,
    private val fromAcc: String,
    private val fromFio: String,
    private val amountIn: String,
    private val amountOut: String,
    private val ip: String,
)
