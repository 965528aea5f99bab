/*
 * Holds a deposit rate with its minimum and maximum values, all nullable strings.
 */
package opentelegram.data.remote.dto.response.deposit

data class DepositRateResponse(
    val rate: String? = null,
    val minValue: String? = null,
    val maxValue: String? = null
)
