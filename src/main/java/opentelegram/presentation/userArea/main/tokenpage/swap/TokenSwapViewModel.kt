/*
 * Loads swap tokens for userId and exposes them to the swap screen through LiveData. viewCreated
 * starts checkAvailableToSwapTokens on ioScope, which fetches the user's swappable tokens into
 * availableToSwapTokens. rotateToken fetches the tokens that a chosen token's code can be swapped
 * with, into tokens. Both requests turn a null or empty body into a no-pairs toast. Each
 * NetworkResponse error variant becomes the matching message inherited from BaseViewModel, posted
 * to the shared toast LiveData.
 */
package opentelegram.presentation.userArea.main.tokenpage.swap

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.launch
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.response.SwapToken
import opentelegram.presentation.base.BaseViewModel
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class TokenSwapViewModel(userId: Long) : BaseViewModel(userId) {

    private val _availableToSwapTokens = MutableLiveData<List<SwapToken>>()
    val availableToSwapTokens: LiveData<List<SwapToken>> = _availableToSwapTokens

    private val _tokens = MutableLiveData<List<SwapToken>>()
    val tokens: LiveData<List<SwapToken>> = _tokens

    /**
     * Holds the last non-empty pair list from rotateToken and is overwritten on each successful
     * response.
     */
    private var tokenHolder: List<SwapToken> = listOf()

    fun viewCreated() {
        ioScope.launch {
            checkAvailableToSwapTokens()
        }
    }

    fun rotateToken(token: SwapToken) {
        // A token without a code can't be queried. Setting value directly here, unlike the
        // postValue calls inside the coroutines, means rotateToken must be called on the main
        // thread.
        if (token.code == null) {
            _toastMessage.value = errorMessage
            return
        }
        ioScope.launch {
            when (val response = HttpClient.client.getSuspendAvailableToSwapTokens(uid = userId, tokenCode = token.code)) {
                is NetworkResponse.Success -> {
                    val tokens: List<SwapToken>? = response.body
                    if (tokens.isNullOrEmpty()) {
                        _toastMessage.postValue(LocaleController.getString("TonToastNoAvailableSwapPairs", R.string.TonToastNoAvailableSwapPairs))
                    } else {
                        tokenHolder = tokens
                        _tokens.postValue(tokens)
                    }
                }
                is NetworkResponse.ServerError -> _toastMessage.postValue(serverNotRespondMessage)
                is NetworkResponse.NetworkError -> _toastMessage.postValue(connectionErrorMessage)
                is NetworkResponse.UnknownError -> _toastMessage.postValue(unknownErrorMessage)
            }
        }
    }

    /**
     * Suspends until the request finishes and runs inside the coroutine that viewCreated launches,
     * so every result goes out through postValue.
     */
    private suspend fun checkAvailableToSwapTokens() {
        when (val response = HttpClient.client.getSuspendSwapTokens(uid = userId)) {
            is NetworkResponse.Success -> {
                val body: List<SwapToken>? = response.body
                if (body.isNullOrEmpty()) {
                    _toastMessage.postValue(LocaleController.getString("TonToastNoAvailableSwapPairs", R.string.TonToastNoAvailableSwapPairs))
                } else {
                    _availableToSwapTokens.postValue(body)
                }
            }
            is NetworkResponse.ServerError -> _toastMessage.postValue(serverNotRespondMessage)
            is NetworkResponse.NetworkError -> _toastMessage.postValue(connectionErrorMessage)
            is NetworkResponse.UnknownError -> _toastMessage.postValue(unknownErrorMessage)
        }
    }
}
