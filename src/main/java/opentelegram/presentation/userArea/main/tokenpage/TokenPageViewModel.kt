/*
 * Loads a token's transfer history on a background coroutine and exposes the result and a loading
 * flag as read-only LiveData; the shimmer flag is raised around the HTTP call, then either the
 * list or an inherited toast message is posted.
 */
package opentelegram.presentation.userArea.main.tokenpage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.TransactionHistoryResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseViewModel
import opentelegram.utils.checkUserFiatType

class TokenPageViewModel(userId: Long) : BaseViewModel(userId) {

    /**
     * Mutable backing field; observers get only the read-only transactions view below.
     */
    private val _transactions = MutableLiveData<List<TransactionHistoryResponse>>()
    val transactions: LiveData<List<TransactionHistoryResponse>>
        get() = _transactions
    private val _shimmerVisibility = MutableLiveData<Boolean>()
    val shimmerVisibility: LiveData<Boolean>
        get() = _shimmerVisibility

    /**
     * Each call launches a new coroutine, so repeated calls can run overlapping requests.
     */
    fun viewCreated (token: UserTokenResponse){
        ioScope.launch {
            checkTokenHistory(token.slug)
        }
    }

    private suspend fun checkTokenHistory(tokenSlug: String?) {

        // A null slug skips the request and leaves both LiveData values untouched.
        if (tokenSlug == null) return
        // postValue is used because this runs off the main thread; the flag is cleared before the
        // response is examined.
        _shimmerVisibility.postValue(true)
        val transactionsResponse = HttpClient.client.getTransferHistory(
            uid = userId,
            tokenId = tokenSlug,
            currency = checkUserFiatType()
        )
        _shimmerVisibility.postValue(false)

        // Only Success updates transactions; each error kind posts its own message.
        when (transactionsResponse) {
            is NetworkResponse.Success -> _transactions.postValue(transactionsResponse.body)

            is NetworkResponse.ServerError -> _toastMessage.postValue(
                serverNotRespondMessage
            )
            is NetworkResponse.NetworkError -> _toastMessage.postValue(
                connectionErrorMessage
            )
            is NetworkResponse.UnknownError -> _toastMessage.postValue(
                unknownErrorMessage
            )
        }
    }
}
