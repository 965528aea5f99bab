/*
 * Request body for confirmSwap; SwapUseCaseImpl puts its validation id in operationId.
 */
package opentelegram.data.remote.dto.request.swap

data class ConfirmSwapRequest(
    val operationId: String
)
