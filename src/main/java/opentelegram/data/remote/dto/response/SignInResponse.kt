/*
 * Holds a nullable status and statusColor pair with value-based equals, hashCode and toString.
 */
package opentelegram.data.remote.dto.response

class SignInResponse {
    val status: String? = null

    val statusColor: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SignInResponse) return false

        if (status != other.status) return false
        if (statusColor != other.statusColor) return false

        return true
    }

    override fun hashCode(): Int {
        // Null counts as 0, so status "a" (hash 97) with a null statusColor gives 97*31 + 0 =
        // 3007.
        var result = status?.hashCode() ?: 0
        result = 31 * result + (statusColor?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "SignInResponse(status=$status, statusColor=$statusColor)"
    }

}
