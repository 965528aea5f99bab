package opentelegram.data.remote.dto.response.withdrawal

import opentelegram.utils.FiatType

/**
 * Fiat direction (currency conversion direction)
 */
data class FiatDirection(
    val id: String?,
    val name: String?,
    val icon: String?,
    val currency: FiatType?
)
