/*
 * Request body carrying a single operation id, sent as operationId.
 */
package opentelegram.data.remote.dto.request.nft

data class CreateNftConfirmRequest(
    val operationId: String
)
