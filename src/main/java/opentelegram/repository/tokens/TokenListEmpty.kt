/*
 * Single shared marker for when no token list could be loaded.
 */
package opentelegram.repository.tokens

object TokenListEmpty : TokenListResponse()
