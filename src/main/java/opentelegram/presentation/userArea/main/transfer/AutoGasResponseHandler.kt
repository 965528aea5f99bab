/*
 * Routes a gas-check response to the transfer screen. A successful body chooses between offering
 * an automatic gas purchase, warning that gas is required, or going straight to validation with
 * auto-gas off. Each error kind stops the send button spinner and shows a matching toast.
 */
package opentelegram.presentation.userArea.main.transfer

import com.haroldadmin.cnradapter.NetworkResponse
import opentelegram.data.remote.dto.response.transfer.TransferGasCheckResponse
import opentelegram.presentation.base.BaseViewModel
import org.telegram.utils.toast

class AutoGasResponseHandler(
    private val response: NetworkResponse<TransferGasCheckResponse, Unit>,
    private val activity: TransferActivity
) {
    fun run() {
        if (response is NetworkResponse.Success) {
            // Missing flags count as false. So a body with a null need_gas validates directly, and
            // need_gas true with a null can_auto_gas shows the alarm.
            when {
                (response.body.need_gas ?: false)
                        && (response.body.can_auto_gas ?: false) -> {
                    activity.showAutoGasPurchaseScreen()
                }

                (response.body.need_gas ?: false) -> activity.showGasRequiredAlarm()
                else -> activity.validateRequest(autoGasFlag = false)
            }
        } else if (response is NetworkResponse.ServerError) {
            activity.isSendButtonLoading(false)
            activity toast BaseViewModel.serverNotRespondMessage
        } else if (response is NetworkResponse.NetworkError) {
            activity.isSendButtonLoading(false)
            activity toast BaseViewModel.connectionErrorMessage
        } else if (response is NetworkResponse.UnknownError) {
            activity.isSendButtonLoading(false)
            activity toast BaseViewModel.unknownErrorMessage
        }
    }
}
