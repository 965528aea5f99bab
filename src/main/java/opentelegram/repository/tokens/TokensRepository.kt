/*
 * Exposes the token list as observable state, with suspend calls that set per-user token flags or
 * refresh the list from the network.
 */
package opentelegram.repository.tokens

import androidx.lifecycle.LiveData

interface TokensRepository {
    val tokens: LiveData<TokenListResponse>
    suspend fun setTokenEnabled(uid: Long, tokenId: String, enabled: Boolean, amount: String? = null)
    suspend fun setTokenAttached(uid: Long, tokenId: String, attached: Boolean)
    suspend fun checkNetworkTokens(uid: Long)
}
