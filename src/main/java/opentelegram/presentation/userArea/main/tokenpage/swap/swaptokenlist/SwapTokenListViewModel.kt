/*
 * Supplies the swap-token picker with the tokens to show, a progress flag and toast messages
 * through LiveData. The screen calls viewCreated first. A list passed in is shown at once;
 * otherwise the tokens that can be swapped against the current token are fetched on ioScope and
 * posted back. tokenHolder keeps the full list so that searchTextChanged can filter by name
 * without fetching again.
 */
package opentelegram.presentation.userArea.main.tokenpage.swap.swaptokenlist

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

class SwapTokenListViewModel(userId: Long) : BaseViewModel(userId) {
    private val _progressVisibility = MutableLiveData<Boolean>()
    val progressVisibility: LiveData<Boolean> = _progressVisibility

    private val _tokens = MutableLiveData<List<SwapToken>>()
    val tokens: LiveData<List<SwapToken>> = _tokens

    /**
     * The full, unfiltered list from the last load. Searches always filter this list, not the one
     * on screen, so a shorter query brings back rows a longer one removed.
     */
    private var tokenHolder = listOf<SwapToken>()

    fun viewCreated(
        availableSwapTokens: List<SwapToken>?,
        currentSwapToken: SwapToken?
    ) {
        // A supplied list takes priority over fetching. The current token is used only when the
        // list is null; with neither, the error toast is shown and progress is hidden.
        if (availableSwapTokens == null)
            if (currentSwapToken == null) {
                _toastMessage.value = errorMessage
                _progressVisibility.value = false
            } else loadTokens(currentSwapToken)
        else {
            _tokens.value = availableSwapTokens
            tokenHolder = availableSwapTokens
            _progressVisibility.value = false
        }
    }

    fun searchTextChanged(text: String) {
        // Whitespace-only text also restores the full list. Any other text is a case-insensitive
        // substring match on the name, so "to" matches "Toncoin", and tokens with a null name are
        // dropped.
        if (text.isBlank())
            _tokens.value = tokenHolder else
            _tokens.value = tokenHolder.filter {
                it.name?.lowercase()?.contains(text.lowercase()) ?: false
            }
    }

        /**
         * A null code shows the error toast and makes no request.
         */
        private fun loadTokens(currentSwapToken: SwapToken) {
            if (currentSwapToken.code == null) {
                _toastMessage.value = errorMessage
                _progressVisibility.value = false
            } else {
                _progressVisibility.value = true
                // The response arrives off the main thread, so LiveData is updated with postValue,
                // and every branch hides the progress indicator.
                ioScope.launch {
                    when (
                        val response =
                            HttpClient.client.getSuspendAvailableToSwapTokens(
                                uid = userId,
                                tokenCode = currentSwapToken.code
                            )
                    ) {
                        is NetworkResponse.Success -> {
                            // A null or empty body means no swap pairs are available: a toast is
                            // shown and the previously shown list stays as it was.
                            if (response.body.isNullOrEmpty()) {
                                _toastMessage.postValue(
                                    LocaleController.getString(
                                        "TonToastNoAvailableSwapPairs",
                                        R.string.TonToastNoAvailableSwapPairs
                                    )
                                )
                                _progressVisibility.postValue(false)
                            } else {
                                tokenHolder = response.body
                                _tokens.postValue(response.body)
                                _progressVisibility.postValue(false)
                            }
                        }
                        is NetworkResponse.ServerError -> {
                            _toastMessage.postValue(serverNotRespondMessage)
                            _progressVisibility.postValue(false)
                        }
                        is NetworkResponse.NetworkError -> {
                            _toastMessage.postValue(connectionErrorMessage)
                            _progressVisibility.postValue(false)
                        }
                        is NetworkResponse.UnknownError -> {
                            _toastMessage.postValue(unknownErrorMessage)
                            _progressVisibility.postValue(false)
                        }
                    }
                }
            }
        }
    }
