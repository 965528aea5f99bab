/*
 * Carries two nullable gas flags for a transfer, both defaulting to null.
 */
package opentelegram.data.remote.dto.response.transfer

data class TransferGasCheckResponse(
    val need_gas: Boolean? = null,
    val can_auto_gas: Boolean? = null
)
