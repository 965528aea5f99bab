/*
 * Carries the id of the image to set as the NFT avatar.
 */
package opentelegram.data.remote.dto.response.nft

data class SetNftAvatarRequest(
    val imageId: Long
)
