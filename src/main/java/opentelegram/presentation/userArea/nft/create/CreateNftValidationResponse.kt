/*
 * A value holder for an NFT creation validation reply, with every field nullable. ipfsHash is
 * private but still counts in equals, hashCode and copy.
 */
package opentelegram.presentation.userArea.nft.create

data class CreateNftValidationResponse(
    val name: String?,
    val operationId: String?,
    val description: String?,
    val price: String?,
    val currency: String?,
    private val ipfsHash: String?,
    val gasFee: String?,
    val messageRu: String?,
    val messageEn: String?
)
