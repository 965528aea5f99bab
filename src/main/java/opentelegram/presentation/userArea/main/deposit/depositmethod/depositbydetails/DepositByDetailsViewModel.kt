/*
 * Loads RUB deposit rates for a token when the view is created and, on request, validates
 * card-based deposit details with the server. Both network calls run in ioScope and publish
 * results through LiveData with postValue because they finish off the main thread. Failures of
 * either call are reported through the inherited _toastMessage. showDetailsClicked turns
 * loadingState on synchronously and checkDetails turns it off after the response, whatever the
 * outcome, while the rates request leaves loadingState untouched.
 */
package opentelegram.presentation.userArea.main.deposit.depositmethod.depositbydetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.launch
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.deposit.DepositByDetailsValidationRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.deposit.DepositByDetailsValidationResponse
import opentelegram.data.remote.dto.response.deposit.DepositRateResponse
import opentelegram.presentation.base.BaseVM
import opentelegram.presentation.base.BaseViewModel
import opentelegram.utils.FiatType
import opentelegram.utils.JavaUtils

class DepositByDetailsViewModel(userId: Long) : BaseVM(userId) {

    private val _rates = MutableLiveData<DepositRateResponse>()
    val rates: LiveData<DepositRateResponse> = _rates

    private val _detailsResponse = MutableLiveData<DepositByDetailsValidationResponse>()
    val detailsResponse: LiveData<DepositByDetailsValidationResponse> = _detailsResponse

    private val _loadingState = MutableLiveData<Boolean>()
    val loadingState: LiveData<Boolean> = _loadingState

    fun viewCreated(token: UserTokenResponse?, tokenSlug: String) {
        ioScope.launch {
            // The slug from the token object takes priority, and the tokenSlug argument is used
            // only when token is null.
            val slug = token?.slug ?: tokenSlug
            checkRates(slug)
        }
    }

    fun showDetailsClicked(
            token: UserTokenResponse?,
            tokenSlug: String,
            cardInput: String,
            cardholderNameInput: String,
            tokenAmountInput: String,
            fiatAmountInput: String
    ) {
        // If any of the four inputs is empty or whitespace-only, the request is dropped silently:
        // no loading state, no toast and no network call.
        if (cardInput.isBlank() || cardholderNameInput.isBlank() || tokenAmountInput.isBlank() || fiatAmountInput.isBlank()) return
        // Setting .value directly requires the main thread, so this method must be called from the
        // UI. The later reset uses postValue from the IO coroutine.
        _loadingState.value = true

        val slug = token?.slug ?: tokenSlug
        ioScope.launch {
            checkDetails(slug, cardInput, cardholderNameInput, tokenAmountInput, fiatAmountInput)
        }
    }

    private suspend fun checkDetails(
            slug: String,
            cardInput: String,
            cardholderNameInput: String,
            tokenAmountInput: String,
            fiatAmountInput: String
    ) {

        // The fiat currency is fixed to RUB here and in checkRates, so rates and validation always
        // refer to the same currency.
        val type = FiatType.RUB
        // Whitespace is stripped from the card number and both amounts, e.g. "4276 1234 5678 9012"
        // becomes "4276123456789012" and "1 500" becomes "1500". The cardholder name is sent as
        // typed, keeping its spaces.
        val cardValue = cardInput.filterNot { it.isWhitespace() }
        val fiatAmount = fiatAmountInput.filterNot { it.isWhitespace() }
        val tokenAmount = tokenAmountInput.filterNot { it.isWhitespace() }
        val userIp = JavaUtils.getIPAddress(true)

        val detailsRequest = DepositByDetailsValidationRequest(
                type,
                slug,
                cardValue,
                cardholderNameInput,
                fiatAmount,
                tokenAmount,
                userIp
        )

        val response = HttpClient.client.getDepositByDetails(uid = userId, request = detailsRequest)

        // This reset comes before the branch on the result, so the loading indicator stops on
        // success and on every error type alike.
        _loadingState.postValue(false)

        when (response) {
            is NetworkResponse.Success -> {
                _detailsResponse.postValue(response.body)
            }
            is NetworkResponse.ServerError -> _toastMessage.postValue(BaseViewModel.serverNotRespondMessage)
            is NetworkResponse.NetworkError -> _toastMessage.postValue(BaseViewModel.connectionErrorMessage)
            is NetworkResponse.UnknownError -> _toastMessage.postValue(BaseViewModel.unknownErrorMessage)
        }
    }

    private suspend fun checkRates(tokenTicker: String) {

        // The when covers all four NetworkResponse outcomes. Success posts the rates body, and
        // each failure type maps to its shared message from BaseViewModel.
        when (val response =
                HttpClient.client.getDepositByDetailsRates(uid = userId, tokenId = tokenTicker, currencyType = FiatType.RUB)) {
            is NetworkResponse.Success -> {
                _rates.postValue(response.body)
            }
            is NetworkResponse.ServerError -> _toastMessage.postValue(BaseViewModel.serverNotRespondMessage)
            is NetworkResponse.NetworkError -> _toastMessage.postValue(BaseViewModel.connectionErrorMessage)
            is NetworkResponse.UnknownError -> _toastMessage.postValue(BaseViewModel.unknownErrorMessage)
        }
    }
}
