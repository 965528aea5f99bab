/*
 * Row model holding the image URL shown in the NFT details list.
 */
package opentelegram.presentation.userArea.nft.details.adapter.models

data class NftDetailImageModel(
    val imageUrl: String
) : NftDetailAdapterModel()
