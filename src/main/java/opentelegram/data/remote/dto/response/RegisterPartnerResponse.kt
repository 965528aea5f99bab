/*
 * Wraps one partnerKey string, empty by default, with value-based equals, hashCode and toString.
 */
package opentelegram.data.remote.dto.response

class RegisterPartnerResponse {

    val partnerKey: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RegisterPartnerResponse) return false

        if (partnerKey != other.partnerKey) return false

        return true
    }

    /**
     * Delegates to the string hash, so equal keys always give equal hashes.
     */
    override fun hashCode(): Int {
        return partnerKey.hashCode()
    }

    override fun toString(): String {
        return "RegisterPartnerResponse(partnerKey=$partnerKey)"
    }

}
