/*
 * Ends a transfer validation round trip. It always stops the send spinner and re-enables the
 * transfer button. It then shows the bottom sheet with the validation body only when the server
 * allows proceeding; otherwise it toasts an error for the refusal or the failure kind.
 */
package opentelegram.presentation.userArea.main.transfer

import com.haroldadmin.cnradapter.NetworkResponse
import opentelegram.data.remote.dto.response.transfer.TransferValidationResponse
import opentelegram.presentation.base.BaseViewModel
import org.telegram.utils.toast

class ValidateRequestHandler(
    private val activity: TransferActivity,
    private val response: NetworkResponse<TransferValidationResponse, Unit>
) {
    fun run() {
        // The buttons are reset before branching so they recover whatever the outcome.
        activity.isSendButtonLoading(false)
        activity.setTransferButtonEnabledState(true)

        if (response is NetworkResponse.Success) {
            // A null can_proceed is treated as a refusal.
            if (response.body.can_proceed == true) {
                activity.showBottomSheet(response.body)
            } else {
                activity toast BaseViewModel.errorMessage
            }
        } else if (response is NetworkResponse.ServerError) {
            activity toast BaseViewModel.serverNotRespondMessage
        } else if (response is NetworkResponse.NetworkError) {
            activity toast BaseViewModel.connectionErrorMessage
        } else if (response is NetworkResponse.UnknownError) {
            activity toast BaseViewModel.unknownErrorMessage
        }
    }
}
