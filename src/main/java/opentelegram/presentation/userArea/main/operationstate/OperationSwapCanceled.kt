package opentelegram.presentation.userArea.main.operationstate

/**
 * swapId is only a constructor parameter, never stored or read.
 */
class OperationSwapCanceled(
    swapId: String? = null
) : OperationState()
