/*
 * Image ids to check; CheckNftAvatarListResponse maps each id to a Boolean.
 */
package opentelegram.data.remote.dto.response.nft

data class CheckNftAvatarListRequest(
    val imageIds: List<Long>
)
