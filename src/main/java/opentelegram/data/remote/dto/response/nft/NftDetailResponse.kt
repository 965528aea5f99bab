/*
 * Holds one NFT's details, including price, currency, gasFee, imageUrl and ipfsHash, all nullable
 * strings.
 */
package opentelegram.data.remote.dto.response.nft

data class NftDetailResponse(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    val price: String? = null,
    val currency: String? = null,
    val gasFee: String? = null,
    val imageUrl: String? = null,
    val ipfsHash: String? = null
)
