package opentelegram.data.remote.dto.response.nft

/**
 * Image id to whether that image is an NFT avatar.
 */
data class CheckNftAvatarListResponse(
    val items: Map<Long, Boolean>
)
