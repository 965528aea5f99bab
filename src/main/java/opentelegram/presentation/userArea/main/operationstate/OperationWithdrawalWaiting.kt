/*
 * Waiting withdrawal state that carries the validation response whose withdrawId the screen sends
 * for confirmation.
 */
package opentelegram.presentation.userArea.main.operationstate

import opentelegram.data.remote.dto.response.withdrawal.WithdrawalValidationResponse

class OperationWithdrawalWaiting(val validationResponse: WithdrawalValidationResponse) :
    OperationState()
