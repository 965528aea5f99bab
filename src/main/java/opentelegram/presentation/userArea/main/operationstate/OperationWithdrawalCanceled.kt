/*
 * Stateless result shown when withdrawal confirmation fails or returns a non-202 code.
 */
package opentelegram.presentation.userArea.main.operationstate

object OperationWithdrawalCanceled : OperationState()
