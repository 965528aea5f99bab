/*
 * Operation state for a completed deposit that carries its value as a non-null string.
 */
package opentelegram.presentation.userArea.main.operationstate

class OperationDepositCompleted(val value: String) : OperationState()
