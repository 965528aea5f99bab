/*
 * Describes a swap token through code, blockchain, name, currency, amount, iconUri, inMin, inMax
 * and rate, every one a nullable string, so numeric values such as rate arrive as text. equals
 * compares all nine fields, hashCode combines them, and toString prints them all.
 */
package opentelegram.data.remote.dto.response

class SwapToken {
    val code: String? = null

    /**
     * Private with no getter, so it only affects equals, hashCode and toString.
     */
    private val blockchain: String? = null

    val name: String? = null

    val currency: String? = null

    val amount: String? = null

    val iconUri: String? = null

    val inMin: String? = null

    val inMax: String? = null

    val rate: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SwapToken) return false

        if (code != other.code) return false
        if (blockchain != other.blockchain) return false
        if (name != other.name) return false
        if (currency != other.currency) return false
        if (amount != other.amount) return false
        if (iconUri != other.iconUri) return false
        if (inMin != other.inMin) return false
        if (inMax != other.inMax) return false
        if (rate != other.rate) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines all nine fields with the 31 multiplier in declaration order, with null counting
        // as 0, so reordering these lines changes every hash.
        var result = code?.hashCode() ?: 0
        result = 31 * result + (blockchain?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (currency?.hashCode() ?: 0)
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (iconUri?.hashCode() ?: 0)
        result = 31 * result + (inMin?.hashCode() ?: 0)
        result = 31 * result + (inMax?.hashCode() ?: 0)
        result = 31 * result + (rate?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "SwapToken(code=$code, blockchain=$blockchain, name=$name, currency=$currency, amount=$amount, iconUri=$iconUri, inMin=$inMin, inMax=$inMax, rate=$rate)"
    }

}
