/*
 * Passes a successful transaction lookup body to the activity for display and turns each failure
 * kind into a matching toast. Unlike the gas-check and validation handlers, it leaves the send
 * button state untouched.
 */
package opentelegram.presentation.userArea.main.transfer

import com.haroldadmin.cnradapter.NetworkResponse
import opentelegram.data.remote.dto.response.TransactionResponse
import opentelegram.presentation.base.BaseViewModel
import org.telegram.utils.toast

class TransactionInfoHandler(
    private val response: NetworkResponse<TransactionResponse, Unit>,
    private val activity: TransferActivity
) {
    fun run() {
        if (response is NetworkResponse.Success) {
            activity.setTransactionData(response.body)
        } else if (response is NetworkResponse.ServerError) {
            activity toast BaseViewModel.serverNotRespondMessage
        } else if (response is NetworkResponse.NetworkError) {
            activity toast BaseViewModel.connectionErrorMessage
        } else if (response is NetworkResponse.UnknownError) {
            activity toast BaseViewModel.unknownErrorMessage
        }
    }
}
