/*
 * Asks the server whether the wallet for uid is ready. On the main thread, it caches the answer in
 * CurrentUserHelper.walletReadyUsers and switches the activity to its register state when the
 * wallet is not ready; a failed response changes nothing.
 */
package opentelegram.presentation.userArea

import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import opentelegram.CurrentUserHelper
import opentelegram.data.remote.HttpClient

suspend fun checkWalletReady(uid: Long, activity: UserAreaActivity) {

        val response = HttpClient.client.checkIsWalletReadyToUse(uid = uid)

        CoroutineScope(Dispatchers.Main).launch {
            if (response is NetworkResponse.Success) {
                val isReady = response.body.result
                CurrentUserHelper.walletReadyUsers[uid] = isReady
                if (!isReady) activity.setRegisterState()
            }
        }


    }
