/*
 * Button row in the NFT creation list, holding a title and click handler.
 */
package opentelegram.presentation.userArea.nft.create.adapter.models

data class CreateNftButtonModel(
    val title: String,
    val onClick: () -> Unit,
) : CreateNftAdapterModel()
