/*
 * Holds one NFT list entry, where every field is a nullable string that defaults to null.
 */
package opentelegram.data.remote.dto.response.nft

data class NftResponse(
    val id: String? = null,
    val name: String? = null,
    val price: String? = null,
    val description: String? = null,
    val currency: String? = null,
    val imageUrl: String? = null
)
