/*
 * Input row paired with a selector, holding its field type, hint and default selector name.
 */
package opentelegram.presentation.userArea.nft.create.adapter.models

data class CreateNftInputWithSelectorModel(
    private val type: CreateNftInputType,
    val inputHint: String,
    private val defaultSelectorName: String,
) : CreateNftAdapterModel()
