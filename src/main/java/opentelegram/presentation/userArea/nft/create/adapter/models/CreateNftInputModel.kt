/*
 * Single input row in the NFT creation list, tagged with its field type and hint.
 */
package opentelegram.presentation.userArea.nft.create.adapter.models

data class CreateNftInputModel(
    private val type: CreateNftInputType,
    val inputHint: String,
) : CreateNftAdapterModel()
