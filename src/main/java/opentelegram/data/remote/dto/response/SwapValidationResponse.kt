/*
 * Holds a swap validation result: outcome, operation id, two message texts, rate, output amount
 * and commission details, each nullable.
 */
package opentelegram.data.remote.dto.response

data class SwapValidationResponse(
    val success: Boolean?,
    val operationId: String?,
    val messageRu: String?,
    val messageEn: String?,
    val rate: String?,
    val outAmount: String?,
    val commission_amount: String?,
    val commission_currency: String?,
    val commission_text: String?,
    private val netFee: String?,
    private val maxTotal: String?
)
