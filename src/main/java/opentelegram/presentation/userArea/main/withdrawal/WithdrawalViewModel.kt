/*
 * Drives a fiat withdrawal screen: it loads rate limits for a token and direction, checks an
 * entered amount locally, then makes two server calls before a confirmation sheet opens.
 * viewCreated fetches rates into rateResponse, and validateWithdrawalRequest later reads that
 * field for its minimum and maximum. When the amount is valid, a gas check runs first: if gas is
 * not needed, the request goes straight to validation; otherwise gasRequiredEvent hands it to the
 * UI, and autoGasConfirmed resumes with the user's choice. Results reach the view through
 * LiveData, using value on the calling thread and postValue inside ioScope coroutines, and every
 * failure ends as a toast message.
 */
package opentelegram.presentation.userArea.main.withdrawal

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.haroldadmin.cnradapter.NetworkResponse

import java.math.BigDecimal

import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalValidationRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalRateResponse
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalValidationResponse
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.main.operationstate.OperationState
import opentelegram.utils.CrashlyticsLog
import opentelegram.utils.JavaUtils

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

/**
 * Each server request here sends userId as uid.
 */
class WithdrawalViewModel(
    userId: Long
) : BaseViewModel(userId) {

    private val _bottomSheetVisibility = MutableLiveData<Boolean>()
    val bottomSheetVisibility: LiveData<Boolean> = _bottomSheetVisibility

    private val _bottomSheetButtonAvailable = MutableLiveData<Boolean>()
    val bottomSheetButtonAvailable: LiveData<Boolean> = _bottomSheetButtonAvailable

    private val _isMainButtonAvailable = MutableLiveData<Boolean>()
    val isMainButtonAvailable: LiveData<Boolean> = _isMainButtonAvailable

    /**
     * Holds the fully built request while the UI asks about gas, so the same object can be passed
     * back into autoGasConfirmed.
     */
    private val _gasRequiredEvent = MutableLiveData<WithdrawalValidationRequest>()
    val gasRequiredEvent: LiveData<WithdrawalValidationRequest> = _gasRequiredEvent

    private val _openBottomSheetEvent = MutableLiveData<WithdrawalValidationResponse>()
    val openBottomSheetEvent: LiveData<WithdrawalValidationResponse> = _openBottomSheetEvent

    private val _openOperationScreenEvent = MutableLiveData<OperationState>()

    private val _rates = MutableLiveData<WithdrawalRateResponse>()
    val rates: LiveData<WithdrawalRateResponse> = _rates

    /**
     * Kept beside _rates so validateWithdrawalRequest can read the limits synchronously; it stays
     * null until a rate request succeeds.
     */
    var rateResponse: WithdrawalRateResponse? = null

    fun viewCreated(tokenSlug: String, direction: FiatDirection) {
        checkWithdrawalRates(
            tokenSlug,
            direction
        )
    }

    /**
     * Launched on ioScope because sendValidateRequest suspends; the flag replaces the request's
     * autoGas before sending.
     */
    fun autoGasConfirmed(isAutoGasConfirmed: Boolean, validationRequest: WithdrawalValidationRequest) {
        ioScope.launch {
            sendValidateRequest(
                validationRequest,
                isAutoGasConfirmed
            )
        }
    }

    /**
     * Checks the input locally, then asks the server whether gas is needed. It returns silently
     * when there is no fiat amount or card. Every other rejection shows a toast.
     */
    fun validateWithdrawalRequest(token: UserTokenResponse?, tokenSlug: String, directionId: String, amountInput: String, destinationCard: String, fiatAmount: String?) {
        if (fiatAmount == null) {
            // можно тоастом ошибку выкинуть
            return
        }
        if (destinationCard.isEmpty()) {
            return
        }

        val inputSum = amountInput.toBigDecimalOrNull()

        // A blank or non-numeric input gives null and, like zero or a negative value, falls
        // through to the TonToastWrongSum branch.
        val hasPositiveSum = (inputSum != null && inputSum > BigDecimal.ZERO)
        if (hasPositiveSum) {
            // A missing token or an unparsable amount counts as a zero balance, so any positive
            // sum then fails the balance check.
            val balance = token?.amount?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            // If rates have not loaded yet, both limits fall back to zero: the minimum check
            // passes, but the maximum check then rejects any positive sum with TonToastSumSoBig.
            val minAmount = rateResponse?.minValue?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            // The value is non-null here because hasPositiveSum required it. Checks run in the
            // order minimum, maximum, balance: with min 10, max 1000 and balance 50, an input of
            // 60 passes the first two checks and is then rejected by the balance check.
            if (inputSum!! < minAmount) {
                _toastMessage.value = LocaleController.getString(
                    "TonToastSumSoSmall",
                    R.string.TonToastSumSoSmall
                )
                return
            }
            val maxAmount = rateResponse?.maxValue?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            if (inputSum > maxAmount) {
                _toastMessage.value = LocaleController.getString("TonToastSumSoBig", R.string.TonToastSumSoBig)
                return
            }
            // проверки на те же значение если максимальное значение в вывод менее? или баланс меньше?
            if (inputSum > balance) {
                _toastMessage.value = LocaleController.getString("TonToastSumSoBig", R.string.TonToastSumSoBig)
                return
            }

            // Blocks the main button while the gas check is in flight; it is posted back to true
            // once any response arrives, success or failure.
            _isMainButtonAvailable.value = false

            // autoGas starts as false, and sendValidateRequest overwrites it with whichever value
            // it is given.
            val validateRequest = WithdrawalValidationRequest(
                directionId,
                destinationCard,
                tokenSlug,
                amountInput,
                fiatAmount,
                autoGas = false,
                ip = JavaUtils.getIPAddress(true),
            )

            ioScope.launch {
                val response = HttpClient
                    .client
                    .checkWithdrawalGas(
                        uid = userId,
                        tokenId = tokenSlug
                    )

                _isMainButtonAvailable.postValue(true)

                when (response) {
                    is NetworkResponse.Success -> {
                        // Only an explicit false skips the prompt; a null or true needGas both
                        // route the request to gasRequiredEvent.
                        if (response.body.needGas != null && response.body.needGas == false) {
                            sendValidateRequest(validateRequest, false)
                        } else {
                            _gasRequiredEvent.postValue(
                                validateRequest
                            )
                        }
                    }
                    is NetworkResponse.NetworkError -> _toastMessage.postValue(
                        connectionErrorMessage
                    )
                    is NetworkResponse.ServerError -> _toastMessage.postValue(
                        serverNotRespondMessage
                    )
                    is NetworkResponse.UnknownError -> _toastMessage.postValue(
                        unknownErrorMessage
                    )
                }
            }
        } else {
            _toastMessage.value = LocaleController.getString("TonToastWrongSum", R.string.TonToastWrongSum)
        }
    }

    private suspend fun sendValidateRequest(request: WithdrawalValidationRequest, isAutoGas: Boolean = false) {
        // This mutates the caller's object, so the instance already posted through
        // gasRequiredEvent changes as well.
        request.autoGas = isAutoGas
        val response = HttpClient
            .client
            .validateWithdrawal(
                uid = userId,
                request = request
            )

        when (response) {
            is NetworkResponse.Success -> {
                // A null or false can_proceed counts as a refusal and is reported as errorMessage
                // followed by the HTTP status code.
                if (response.body.can_proceed == true) {
                    _openBottomSheetEvent.postValue(response.body)
                } else {
                    _toastMessage.postValue(
                        "$errorMessage ${response.code}"
                    )
                }
            }
            is NetworkResponse.NetworkError -> _toastMessage.postValue(
                connectionErrorMessage
            )
            is NetworkResponse.ServerError -> _toastMessage.postValue(
                serverNotRespondMessage
            )
            is NetworkResponse.UnknownError -> _toastMessage.postValue(
                unknownErrorMessage
            )
        }
    }

    private fun checkWithdrawalRates(tokenSlug: String, direction: FiatDirection) {
        // getWithdrawalRate needs both values; without them no request is made, a Crashlytics
        // entry is logged, and the toast is set on the calling thread.
        if (direction.id != null && direction.currency != null) {
            ioScope.launch {
                val response = HttpClient
                    .client
                    .getWithdrawalRate(
                        uid = userId,
                        tokenId = tokenSlug,
                        currency = direction.currency,
                        directionId = direction.id,
                    )

                when (response) {
                    is NetworkResponse.Success -> {
                        // The field is assigned before posting, so by the time observers see the
                        // rates, validation can already use them.
                        rateResponse = response.body
                        _rates.postValue(response.body)
                    }
                    is NetworkResponse.NetworkError -> _toastMessage.postValue(
                        connectionErrorMessage
                    )
                    is NetworkResponse.ServerError -> _toastMessage.postValue(
                        serverNotRespondMessage
                    )
                    is NetworkResponse.UnknownError -> _toastMessage.postValue(
                        unknownErrorMessage
                    )
                }
            }
        } else {
            CrashlyticsLog.log(
                "WithdrawalViewModel",
                "checkWithdrawalRates"
            )
            _toastMessage.value = "$errorMessage direction.id == null"
        }
    }

}
