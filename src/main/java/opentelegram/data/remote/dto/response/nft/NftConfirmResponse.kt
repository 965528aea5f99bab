/*
 * Holds an NFT confirmation result: a success flag, an operation id, and two message strings,
 * messageRu and messageEn.
 */
package opentelegram.data.remote.dto.response.nft

data class NftConfirmResponse(
    val success: Boolean? = null,
    val operationId: String? = null,
    val messageRu: String? = null,
    val messageEn: String? = null
)
