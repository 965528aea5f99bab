/*
 * Confirms a swap on the server without waiting for the answer, and logs any failure.
 */
package opentelegram.usecase.swap

import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.launch
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.request.swap.ConfirmSwapRequest
import opentelegram.data.remote.ioScope
import opentelegram.utils.CrashlyticsLog

class SwapUseCaseImpl : SwapUseCase {

    /**
     * The answer is only logged: the outcome shows in the history.
     */
    override fun swap(clientUserId: Long, validationId: String, message: String) {
        // Runs on ioScope, so swap returns before the server answers.
        ioScope.launch {
            val response = HttpClient.client.confirmSwap(uid = clientUserId, request = ConfirmSwapRequest(validationId))
            // A network or server error, or a success that is false or null, is logged.
            if (response !is NetworkResponse.Success || response.body.success != true) {
                CrashlyticsLog.log("SwapUseCase", "swap $validationId ($message) not confirmed: $response")
            }
        }
    }
}
