/*
 * Holds an optional map from string keys to Long counts, with value-based equals, hashCode and
 * toString.
 */
package opentelegram.data.remote.dto.response

class NotificationCountResponse {
    val transactions: Map<String, Long>? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationCountResponse) return false

        if (transactions != other.transactions) return false

        return true
    }

    /**
     * Kotlin's nullable hashCode extension returns 0 when transactions is null.
     */
    override fun hashCode(): Int {
        return transactions.hashCode()
    }

    override fun toString(): String {
        return "NotificationCountResponse(transactions=$transactions)"
    }

}
