/*
 * Row model for an ordinary row, holding an NFT list and an NFT click callback.
 */
package opentelegram.presentation.userArea.nft.attachnft.adapter

import opentelegram.presentation.userArea.nft.NftDto

data class AttachNftModel(
    private val onClick: (NftDto) -> Unit,
    val nfts: List<NftDto>,
) : AttachNftAdapterModel()
