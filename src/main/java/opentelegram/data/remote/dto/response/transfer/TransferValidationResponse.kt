/*
 * Carries a transfer validation result: a proceed flag, order and address details, an amount,
 * commission fields and fee values, each nullable and defaulting to null.
 */
package opentelegram.data.remote.dto.response.transfer

/**
 * Private properties get no public getter, yet they still take part in the generated equals,
 * hashCode, toString and copy.
 */
data class TransferValidationResponse(
    val can_proceed: Boolean? = null,
    val order_id: String? = null,
    private val token: String? = null,
    val token_currency: String? = null,
    val address: String? = null,
    private val user_uid: String? = null,
    val amount: String? = null,
    val comment: String? = null,
    val commission_amount: String? = null,
    val commission_currency: String? = null,
    val commission_text: String? = null,
    private val auto_gas: Boolean? = null,
    private val netFee: String? = null,
    private val maxTotal: String? = null
)
