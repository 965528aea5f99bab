/*
 * Holds the transfer screen's display state. When the screen hands over token info, it fills
 * LiveData for the token balance, input hint, commission text and the fiat balance in the user's
 * chosen currency. It also keeps the raw token amount for later reads. Views observe the read-only
 * LiveData, and only this class writes the mutable backing fields.
 */
package opentelegram.presentation.userArea.main.transfer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import opentelegram.data.remote.dto.response.TokenCurrencyType
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.main.operationstate.OperationState
import opentelegram.utils.FiatType
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.checkUserFiatType

class TransferViewModel(userId: Long) : BaseViewModel(userId) {

    private val _commissionUi = MutableLiveData<String>()
    val commissionUi: LiveData<String> = _commissionUi

    private val _tokenInputHint = MutableLiveData<String>()
    val tokenInputHint: LiveData<String> = _tokenInputHint

    private val _fiatBalanceUi = MutableLiveData<String>()
    val fiatBalanceUi: LiveData<String> = _fiatBalanceUi

    private val _tokenBalanceUi = MutableLiveData<String>()
    val tokenBalanceUi: LiveData<String> = _tokenBalanceUi

    private val _isLoaderVisible = MutableLiveData<Boolean>()
    val isLoaderVisible: LiveData<Boolean> = _isLoaderVisible

    private val _openOperationScreen = MutableLiveData<OperationState>()

    /**
     * Raw amount string as received. It stays unset until viewCreated gets a non-null response,
     * and only this class can assign it.
     */
    var balance: String? = null
        private set

    fun viewCreated(tokenInfoResponse: UserTokenResponse?) {
        _isLoaderVisible.value = false
        if (tokenInfoResponse == null) {
            _toastMessage.value = errorMessage
        } else {
            balance = tokenInfoResponse.amount

            (tokenInfoResponse.amount + " " + tokenInfoResponse.currency).also {
                _tokenBalanceUi.value = it
            }

            tokenInfoResponse.currency?.let {
                _tokenInputHint.value = it
            }

            // The commission text is cleared on every successful load.
            _commissionUi.value = ""

            // Picks the first fiat balance whose currency matches the user's fiat setting. If none
            // matches, or the list is null, the fiat balance LiveData keeps its previous value.
            tokenInfoResponse.fiatBalanceDtos?.firstOrNull {
                when (checkUserFiatType()) {
                    FiatType.RUB -> it.currency == TokenCurrencyType.RUB
                    FiatType.USD -> it.currency == TokenCurrencyType.USD
                    FiatType.EUR -> it.currency == TokenCurrencyType.EUR
                }
            }?.let {
                (it.amount + checkUserFiatSign()).also { text ->
                    _fiatBalanceUi.value = text
                }
            }
        }
    }
}
