/*
 * Row model pairing a title with a value for the NFT details list. Both strings have private
 * setters, so only this class can change them. Two instances are equal when both title and value
 * match.
 */
package opentelegram.presentation.userArea.nft.details.adapter.models

class NftDetailInfoPairModel protected constructor() : NftDetailAdapterModel() {

    var title: String? = null
        private set

    var value: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NftDetailInfoPairModel) return false
        if (title != other.title) return false
        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int = title!!.hashCode() * 31 + value!!.hashCode()

    override fun toString(): String = "NftDetailInfoPairModel(title=$title, value=$value)"
}
