/*
 * Closed result type for the token list: either a loaded list or the empty marker.
 */
package opentelegram.repository.tokens

sealed class TokenListResponse
