/*
 * Adapter row of the NFT details list that holds one text.
 */
package opentelegram.presentation.userArea.nft.details.adapter.models

data class NftDetailTextModel(
    val text: String
) : NftDetailAdapterModel()
