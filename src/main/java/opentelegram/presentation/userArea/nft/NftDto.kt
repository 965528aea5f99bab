/*
 * Display data for one NFT. filePath is mutable and starts as null.
 */
package opentelegram.presentation.userArea.nft

data class NftDto(
    val id: String,
    val name: String,
    private val desc: String,
    val imageRes: String,
    var filePath: String? = null
)
