/*
 * Carries the single order_id sent to confirm a transfer.
 */
package opentelegram.data.remote.dto.request.transfer

data class TransferConfirmRequest(
    val order_id: String
)
