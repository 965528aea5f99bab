/*
 * Sealed root for operation states, which lets when expressions over its subclasses be exhaustive.
 */
package opentelegram.presentation.userArea.main.operationstate

sealed class OperationState {
}
