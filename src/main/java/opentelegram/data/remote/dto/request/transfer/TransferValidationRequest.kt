/*
 * Carries transfer validation fields: token and amount are required strings, while address,
 * userUid, auto_gas and comment may be null.
 */
package opentelegram.data.remote.dto.request.transfer

data class TransferValidationRequest(
    val token: String,
    val amount: String,
    val address: String?,
    val userUid: Long?,
    val auto_gas: Boolean?,
    val comment: String?
)
