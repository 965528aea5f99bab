/*
 * Carries the single withdrawId sent to confirm a withdrawal.
 */
package opentelegram.data.remote.dto.request.withdrawal

data class WithdrawalConfirmationRequest(
    val withdrawId: String
)
