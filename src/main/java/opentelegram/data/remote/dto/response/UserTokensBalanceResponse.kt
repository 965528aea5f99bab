/*
 * Holds a user's token balance and its currency as nullable strings.
 */
package opentelegram.data.remote.dto.response

data class UserTokensBalanceResponse(
    val balance: String? = null,
    val currency: String? = null
)
