/*
 * Fetches one NFT's details for the current user and exposes them to the screen. viewCreated
 * starts a coroutine on ioScope, and checkDetails calls the HTTP client with userId and the NFT
 * id. A success goes to nftDetails, and each kind of failure posts its own toast message instead.
 */
package opentelegram.presentation.userArea.nft.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.response.nft.NftDetailResponse
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseViewModel

class NftDetailsViewModel(userId: Long): BaseViewModel(userId) {

    private val _nftDetails = MutableLiveData<NftDetailResponse>()
    val nftDetails: LiveData<NftDetailResponse> = _nftDetails

    fun viewCreated(nftId: String) {
        ioScope.launch {
            checkDetails(nftId)
        }
    }

    private suspend fun checkDetails(nftId: String) {
        val client = HttpClient.client
        val response = client.getNftDetails(uid = userId, id = nftId)

        // postValue is used because, unlike setValue, it may be called off the main thread, which
        // this coroutine can be. Each viewCreated call makes a new request, and the latest success
        // overwrites nftDetails.
        when (response) {
            is NetworkResponse.Success -> _nftDetails.postValue(response.body)
            is NetworkResponse.NetworkError -> _toastMessage.postValue(connectionErrorMessage)
            is NetworkResponse.ServerError -> _toastMessage.postValue(serverNotRespondMessage)
            is NetworkResponse.UnknownError -> _toastMessage.postValue(unknownErrorMessage)
        }
    }

}
