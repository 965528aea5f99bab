/*
 * Data for one token row; TokenHolder reads token and isAttached when binding.
 */
package opentelegram.presentation.userArea.tokens.adapter

import opentelegram.data.remote.dto.response.UserTokenResponse

data class TokenAdapterCellModel(
    val token: UserTokenResponse,
    private val isLast: Boolean,
    private val blockchainName: String,
    val isAttached: Boolean
) : TokenAdapterModel()
