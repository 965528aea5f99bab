/*
 * Drives a fiat-to-token deposit screen in three network steps: loading rates when the view is
 * created, validating the entered amounts and card, and confirming the validated deposit. Each
 * step calls HttpClient.client inside ioScope and maps the four NetworkResponse outcomes to
 * LiveData. Failures go to the toast message inherited from BaseViewModel. Validation hands its
 * response to the screen through openBottomSheetEvent, and confirmDepositClicked takes that
 * response back to confirm it. A successful confirmation stores the id locally, marks the deposit
 * active and publishes the payment URL.
 */
package opentelegram.presentation.userArea.main.deposit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.launch
import opentelegram.data.local.db.DBProvider
import opentelegram.data.local.db.entity.DepositConfirmationEntity
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.deposit.DepositValidationRequest
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalConfirmationRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.deposit.DepositRateResponse
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalValidationResponse
import opentelegram.presentation.base.BaseViewModel
import opentelegram.utils.JavaUtils
import java.math.BigDecimal

/**
 * userId goes to BaseViewModel and is sent as uid on every request made here.
 */
class DepositViewModel(
    userId: Long
) : BaseViewModel(userId) {
    private val _bottomSheetVisibility = MutableLiveData<Boolean>()
    val bottomSheetVisibility: LiveData<Boolean> get() = _bottomSheetVisibility

    private val _bottomSheetButtonAvailable = MutableLiveData<Boolean>()
    val bottomSheetButtonAvailable: LiveData<Boolean> get() = _bottomSheetButtonAvailable

    private val _isMainButtonAvailable = MutableLiveData<Boolean>()
    val isMainButtonAvailable: LiveData<Boolean> get() = _isMainButtonAvailable

    private val _openBottomSheetEvent = MutableLiveData<WithdrawalValidationResponse>()
    val openBottomSheetEvent: LiveData<WithdrawalValidationResponse> get() = _openBottomSheetEvent

    private val _transactionConfirmDialog = MutableLiveData<String>()
    val transactionConfirmDialog: LiveData<String> = _transactionConfirmDialog

    private val _depositUrl = MutableLiveData<String>()
    val depositUrl: LiveData<String> = _depositUrl

    private val _rate = MutableLiveData<Double>()
    val rate: LiveData<Double> = _rate

    private val _minLimit = MutableLiveData<BigDecimal>()
    val minLimit: LiveData<BigDecimal> = _minLimit

    private val _maxLimit = MutableLiveData<BigDecimal>()
    val maxLimit: LiveData<BigDecimal> = _maxLimit

    /**
     * These are set only on a successful confirmation or rate load, and nothing in this class
     * resets them.
     */
    var isDepositActive = false
    var depositId: String? = null
    var rateResponse: DepositRateResponse? = null

    /**
     * Starts rate loading. checkRates returns early without any request when the direction has no
     * id or currency.
     */
    fun viewCreated(tokenSlug: String, direction: FiatDirection, token: UserTokenResponse?) {
        ioScope.launch {
            checkRates(tokenSlug, direction)
        }
    }

    fun validateDepositRequest(
        tokenSlug: String,
        directionId: String,
        amountTokenInput: String,
        amountFiat: String?,
        card: String,
        cardholderName: String
    ) {
        // A null fiat amount stops before any request. Because .value is assigned directly here
        // and below, this method must be called on the main thread.
        if (amountFiat == null) {
            _toastMessage.value = errorMessage
            return
        }
        // The main button stays disabled until the response arrives and is re-enabled whatever the
        // outcome, so a second submit cannot be sent while the call is in flight.
        _isMainButtonAvailable.value = false
        val depositRequest = DepositValidationRequest(
            direction = directionId,
            token = tokenSlug,
            fromAcc = card,
            fromFio = cardholderName,
            amountIn = amountFiat,
            amountOut = amountTokenInput,
            ip = JavaUtils.getIPAddress(true),
        )
        ioScope.launch {
            val response = HttpClient.client.validateDeposit(uid = userId, request = depositRequest)
            _isMainButtonAvailable.postValue(true)
            when (response) {
                is NetworkResponse.Success -> {
                    // Only a can_proceed of exactly true opens the bottom sheet. A false or null
                    // value shows the server message with the HTTP code appended, for example the
                    // message followed by 200.
                    if (response.body.can_proceed == true) {
                        _openBottomSheetEvent.postValue(response.body)
                    } else {
                        _toastMessage.postValue("$serverNotRespondMessage ${response.code}")
                    }
                }
                is NetworkResponse.ServerError -> {
                    _toastMessage.postValue(serverNotRespondMessage)
                }
                is NetworkResponse.NetworkError -> {
                    _toastMessage.postValue(connectionErrorMessage)
                }
                is NetworkResponse.UnknownError -> {
                    _toastMessage.postValue(unknownErrorMessage)
                }
            }
        }
    }

    fun confirmDepositClicked(validationResponse: WithdrawalValidationResponse) {
        val id = validationResponse.withdrawId
        // Confirmation needs the id returned by validation. Without it, nothing is sent and the
        // sheet button is left as it was.
        if (id == null) {
            _toastMessage.value = errorMessage
            return
        }

        _bottomSheetButtonAvailable.value = false
        ioScope.launch {
            val confirmationRequest =
                WithdrawalConfirmationRequest(id)
            val response = HttpClient.client.confirmDeposit(uid = userId, request = confirmationRequest)
            // After any response, the sheet button is re-enabled and the sheet is hidden, so a
            // failed confirmation closes the sheet and leaves only the toast.
            _bottomSheetButtonAvailable.postValue(true)
            _bottomSheetVisibility.postValue(false)
            when (response) {
                is NetworkResponse.Success -> {
                    // An upsert keeps a single record when the same id is confirmed twice. If the
                    // DAO is null the save is skipped, but the state below is still set.
                    DBProvider.depositConfirmationDao?.upsert(DepositConfirmationEntity(id))
                    depositId = id
                    isDepositActive = true
                    _depositUrl.postValue(response.body.url)
                    _transactionConfirmDialog.postValue(id)
                }
                is NetworkResponse.ServerError -> {
                    _toastMessage.postValue(serverNotRespondMessage)
                }
                is NetworkResponse.NetworkError -> {
                    _toastMessage.postValue(connectionErrorMessage)
                }
                is NetworkResponse.UnknownError -> {
                    _toastMessage.postValue(unknownErrorMessage)
                }
            }
        }
    }

    // Loads the rate and deposit limits for the token in the given fiat direction.
    private fun checkRates(tokenSlug: String, direction: FiatDirection) {
        // Both values are passed to getDepositRates, so a direction missing either one loads
        // nothing and shows no error.
        if (direction.id == null) return
        if (direction.currency == null) return
        ioScope.launch {
            val response = HttpClient.client.getDepositRates(
                uid = userId,
                tokenId = tokenSlug,
                currency = direction.currency,
                directionId = direction.id
            )
            when (response) {
                is NetworkResponse.Success -> {
                    // The whole response is kept even when none of its fields parse.
                    rateResponse = response.body
                    // Each field is parsed on its own. For example, a rate of "1.5" posts 1.5,
                    // while "abc" or null posts nothing and the previous rate stays.
                    response.body.rate?.toDoubleOrNull()?.let {
                        _rate.postValue(it)
                    }
                    // Limits are parsed as BigDecimal, so "10.50" keeps its exact decimal value
                    // for comparison with entered amounts.
                    response.body.maxValue?.toBigDecimalOrNull()?.let {
                        _maxLimit.postValue(it)
                    }
                    response.body.minValue?.toBigDecimalOrNull()?.let {
                        _minLimit.postValue(it)
                    }
                }
                is NetworkResponse.ServerError -> {
                    _toastMessage.postValue(serverNotRespondMessage)
                }
                is NetworkResponse.NetworkError -> {
                    _toastMessage.postValue(connectionErrorMessage)
                }
                is NetworkResponse.UnknownError -> {
                    _toastMessage.postValue(unknownErrorMessage)
                }
            }
        }
    }
}
