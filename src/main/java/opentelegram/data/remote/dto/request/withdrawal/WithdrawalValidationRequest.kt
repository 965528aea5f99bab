/*
 * Carries withdrawal validation fields; only autoGas is a var, so it can be changed after
 * construction.
 */
package opentelegram.data.remote.dto.request.withdrawal

data class WithdrawalValidationRequest(
    val direction: String,
    val destination: String,
    val token: String,
    val amountIn: String,
    val amountOut: String,
    var autoGas: Boolean,
    val ip: String
)
