/*
 * Header row model carrying a blockchain name and an attached flag.
 */
package opentelegram.presentation.userArea.tokens.adapter

data class TokenAdapterTitleModel(
    val blockchainName: String,
    val isAttached: Boolean
) : TokenAdapterModel()
