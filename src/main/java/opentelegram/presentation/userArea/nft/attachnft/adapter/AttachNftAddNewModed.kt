/*
 * Row model for the add-new row, holding its View click listener and the NFTs previewed beside it.
 */
package opentelegram.presentation.userArea.nft.attachnft.adapter

import android.view.View
import opentelegram.presentation.userArea.nft.NftDto

data class AttachNftAddNewModed(
    val onClick: View.OnClickListener,
    val nfts: List<NftDto>,
) : AttachNftAdapterModel()
