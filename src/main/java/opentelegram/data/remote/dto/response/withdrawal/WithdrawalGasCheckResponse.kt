/*
 * Holds one nullable flag on whether a withdrawal needs gas.
 */
package opentelegram.data.remote.dto.response.withdrawal

data class WithdrawalGasCheckResponse(
    val needGas: Boolean? = null
)
