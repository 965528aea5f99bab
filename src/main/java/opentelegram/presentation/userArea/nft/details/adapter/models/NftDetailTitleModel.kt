/*
 * Adapter row of the NFT details list that holds one title.
 */
package opentelegram.presentation.userArea.nft.details.adapter.models

data class NftDetailTitleModel(
    val title: String
) : NftDetailAdapterModel()
