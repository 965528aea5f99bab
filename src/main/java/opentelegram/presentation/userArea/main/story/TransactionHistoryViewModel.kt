/*
 * Loads the user's full transfer history and lets the screen search it. viewCreated starts the
 * request on ioScope, and checkHistory brackets it with the shimmer flag. Only a successful
 * response replaces the transactions list; failures post a toast message instead.
 * searchTextChanged derives filteredTransactions from whatever list is already loaded, matching on
 * the localized action name or a wallet prefix. filteredTransactions gets a value only from
 * searchTextChanged, so it stays empty until the first search call.
 */
package opentelegram.presentation.userArea.main.story

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.TransactionHistoryResponse
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.main.transfer.adapter.TransactionType
import opentelegram.utils.checkUserFiatType

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class TransactionHistoryViewModel(id: Long) : BaseViewModel(id) {

    /**
     * Full list from the last successful response; searching never changes it.
     */
    private val _transactions = MutableLiveData<List<TransactionHistoryResponse>>()
    val transactions: LiveData<List<TransactionHistoryResponse>> = _transactions

    private val _filteredTransactions = MutableLiveData<List<TransactionHistoryResponse>>()
    val filteredTransactions: LiveData<List<TransactionHistoryResponse>> = _filteredTransactions

    private val _shimmerVisibility = MutableLiveData<Boolean>()
    val shimmerVisibility: LiveData<Boolean> = _shimmerVisibility

    /***
     * Flow
     */

    fun viewCreated() {
        // Runs off the main thread, which is why checkHistory publishes with postValue.
        ioScope.launch {
            checkHistory()
        }
    }

    /**
     * Sets LiveData with value, so callers must be on the main thread; blank or whitespace-only
     * text restores the full list, or null if nothing has loaded yet.
     */
    fun searchTextChanged(text: String) {
        if (text.isBlank()) {
            _filteredTransactions.value = transactions.value
            return
        }
        val searchText = text.lowercase()
        // If no history has loaded yet, nothing is published and the previous filtered result
        // stays.
        transactions.value?.let { transactions ->
            val filtered = transactions.filter {
                val transferType = it.parseTransferType()
                val actionName = when (transferType) {
                    TransactionType.TRANSFER -> LocaleController.getString("TonHintTransactionTransfer", R.string.TonHintTransactionTransfer)
                    TransactionType.RECEIVE -> LocaleController.getString("TonHintTransactionReceive", R.string.TonHintTransactionReceive)
                    TransactionType.DEPOSIT -> LocaleController.getString("TonHintTransactionReplenish", R.string.TonHintTransactionDeposit)
                    TransactionType.WITHDRAWAL -> LocaleController.getString("TonHintTransactionWithdraw", R.string.TonHintTransactionWithdraw)
                    TransactionType.SWAP -> LocaleController.getString("TonHintTransactionSwap", R.string.TonHintTransactionSwap)
                    // An empty name never contains the non-blank search text, so in-progress rows
                    // can match only by wallet.
                    TransactionType.IN_PROGRESS -> ""
                    TransactionType.TRANSACTION_ERROR -> LocaleController.getString("TonHintTransactionError", R.string.TonHintTransactionError)
                    TransactionType.SWAP_ERROR -> LocaleController.getString("TonHintSwapError", R.string.TonHintSwapError)
                }.lowercase()
                // Substring match anywhere in the name, e.g. "fer" matches "transfer".
                val hasCorrectTransferName = actionName.contains(searchText)
                // Deposits and withdrawals match on the source wallet, others on the destination;
                // prefix only, so "ab" matches "abc1" but not "xab"; a null wallet never matches.
                val hasCorrectWalletName = if (transferType == TransactionType.WITHDRAWAL || transferType == TransactionType.DEPOSIT)
                    it.sourceWallet?.lowercase()?.startsWith(searchText) == true else
                    it.destinationWallet?.lowercase()?.startsWith(searchText) == true
                hasCorrectTransferName || hasCorrectWalletName
            }
            _filteredTransactions.value = filtered
        }
    }

    /***
     * Logic
     */
    private suspend fun checkHistory() {
        // The shimmer turns on before the request and off before the result is handled, whatever
        // the outcome.
        _shimmerVisibility.postValue(true)
        // The first parameter keeps its default value
        val response = HttpClient.client.getFullTransferHistory(uid = userId, currency = checkUserFiatType())
        _shimmerVisibility.postValue(false)
        // Error branches leave the loaded list untouched, so an earlier successful result stays on
        // screen.
        when (response) {
            is NetworkResponse.Success -> _transactions.postValue(response.body)
            is NetworkResponse.ServerError -> _toastMessage.postValue(serverNotRespondMessage)
            is NetworkResponse.NetworkError -> _toastMessage.postValue(connectionErrorMessage)
            is NetworkResponse.UnknownError -> _toastMessage.postValue(unknownErrorMessage)
        }
    }
}
