/*
 * A view model that asks the server for NFT currencies for its user when the view is created,
 * running the request on ioScope.
 */
package opentelegram.presentation.userArea.nft.create

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseViewModel

class CreateNftViewModel(userId: Long) : BaseViewModel(userId) {

    /**
     * This returns at once, and the request runs later in a coroutine on ioScope.
     */
    fun viewCreated() {
        ioScope.launch {
            checkCurrencies()
        }
    }

    private suspend fun checkCurrencies() {
        val result = HttpClient.client.createNftGetCurrencies(uid = userId)
        val success = result is NetworkResponse.Success
    }
}
