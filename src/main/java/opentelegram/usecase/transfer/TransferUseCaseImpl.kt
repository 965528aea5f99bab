/*
 * Confirms a transfer order on the server without waiting for the answer, and logs any failure.
 */
package opentelegram.usecase.transfer

import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.launch
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.request.transfer.TransferConfirmRequest
import opentelegram.data.remote.ioScope
import opentelegram.utils.CrashlyticsLog

class TransferUseCaseImpl : TransferUseCase {

    /**
     * The answer is only logged: the outcome shows in the transaction's details and history.
     */
    override fun transfer(clientId: Long, orderId: String, sum: String) {
        // Runs on ioScope, so transfer returns before the server answers.
        ioScope.launch {
            val response = HttpClient.client.confirmTransfer(uid = clientId, confirmRequestDto = TransferConfirmRequest(orderId))
            // A network or server error, or a success that is false or null, is logged.
            if (response !is NetworkResponse.Success || response.body.success != true) {
                CrashlyticsLog.log("TransferUseCase", "transfer $orderId of $sum not confirmed: $response")
            }
        }
    }
}
