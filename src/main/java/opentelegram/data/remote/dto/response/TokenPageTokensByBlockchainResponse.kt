/*
 * One blockchain group: its name and the user tokens under it.
 */
package opentelegram.data.remote.dto.response

data class TokenPageTokensByBlockchainResponse(
    val name: String?,
    val tokens: List<UserTokenResponse>?
)
