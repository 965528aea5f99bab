/*
 * Holds a nullable flag saying whether an avatar is an NFT.
 */
package opentelegram.data.remote.dto.response.nft

data class CheckIsNftAvatarResponse(
    val isNftAvatar: Boolean? = null
)
