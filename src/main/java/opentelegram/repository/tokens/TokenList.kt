/*
 * Wraps the token groups loaded for a user as a non-empty result.
 */
package opentelegram.repository.tokens

import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse

class TokenList(val tokens: List<TokenPageTokensByBlockchainResponse>) : TokenListResponse()
