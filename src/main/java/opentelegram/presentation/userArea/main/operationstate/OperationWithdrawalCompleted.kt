/*
 * Stateless result shown when withdrawal confirmation succeeds with HTTP 202 Accepted.
 */
package opentelegram.presentation.userArea.main.operationstate

object OperationWithdrawalCompleted : OperationState()
