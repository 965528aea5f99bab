/*
 * Wraps a single Boolean result, false by default, with value-based equals, hashCode and toString.
 */
package opentelegram.data.remote.dto.response

class IsWalletReadyToUseResponse {
    val result: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IsWalletReadyToUseResponse) return false

        if (result != other.result) return false

        return true
    }

    /**
     * Maps true to 1 and false to 0, which agrees with equals on result.
     */
    override fun hashCode(): Int {
        return if (result) 1 else 0
    }

    override fun toString(): String {
        return "IsWalletReadyToUseResponse(result=$result)"
    }

}
