package opentelegram.presentation.userArea.main.operationstate

/**
 * message is only a constructor parameter, never stored or read.
 */
class OperationSwapCanceled(
    message: String? = null
) : OperationState()
