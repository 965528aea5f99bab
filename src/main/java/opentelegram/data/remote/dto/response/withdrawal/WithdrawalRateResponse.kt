/*
 * Holds a withdrawal rate and its limits as nullable strings.
 */
package opentelegram.data.remote.dto.response.withdrawal

data class WithdrawalRateResponse(
    val rate: String? = null,
    val minValue: String? = null,
    val maxValue: String? = null
)
