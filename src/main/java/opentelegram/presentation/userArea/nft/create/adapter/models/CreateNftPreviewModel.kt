/*
 * Preview row for the NFT creation list that holds an optional image URL, with equality and text
 * form based on that URL alone.
 */
package opentelegram.presentation.userArea.nft.create.adapter.models

class CreateNftPreviewModel protected constructor() : CreateNftAdapterModel() {
    private var imageUrl: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateNftPreviewModel) return false
        // Two previews are equal when their URLs match, which includes both being null.
        return imageUrl == other.imageUrl
    }

    override fun hashCode(): Int = imageUrl!!.hashCode()

    override fun toString(): String = "CreateNftPreviewModel(imageUrl=$imageUrl)"
}
