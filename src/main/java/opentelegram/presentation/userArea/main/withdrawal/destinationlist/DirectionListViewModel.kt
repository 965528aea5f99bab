/*
 * Loads the fiat deposit or withdrawal directions for a token from the backend and exposes them as
 * LiveData. A second LiveData holds a search-filtered view of that list. viewCreated picks the
 * endpoint by list type and runs the request on the IO scope. Either request posts the response
 * body to directions on success, or one of three toast messages on failure. The filtered list is
 * only filled when searchTextChanged is called, and it always filters the latest loaded
 * directions.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.haroldadmin.cnradapter.NetworkResponse

import java.util.Locale

import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.presentation.base.BaseViewModel
import opentelegram.utils.checkUserFiatType

class DirectionListViewModel(userId: Long) : BaseViewModel(userId) {

	private val _directions = MutableLiveData<List<FiatDirection>>()
	val directions: LiveData<List<FiatDirection>> = _directions

	private val _filteredDirections = MutableLiveData<List<FiatDirection>>()
	val filteredDirections: LiveData<List<FiatDirection>> = _filteredDirections

	fun viewCreated(type: DirectionListType, tokenSlug: String) {

		ioScope.launch {
			when (type) {
				DirectionListType.DEPOSIT -> {
					checkAvailableDepositDirections(tokenSlug)
				}
				DirectionListType.WITHDRAWAL -> {
					checkAvailableWithdrawalDirections(tokenSlug)
				}
			}
		}
	}

	/**
	 * Blank text restores the full list. Other text keeps directions whose name starts with it,
	 * ignoring case, so "eu" matches "Euro" but not "Neuro". A null name never matches. This sets
	 * value directly, so it must run on the main thread.
	 */
	fun searchTextChanged(text: String) {
		if (text.isBlank()) {
			_filteredDirections.value = directions.value
			return
		}

		val t = text.lowercase(Locale.ROOT)

		val filteredList = directions.value?.filter { direction ->
			direction.name?.lowercase(Locale.ROOT)?.startsWith(t) ?: false
		}

		// Before the first successful load filteredList is null, and the previous filtered value
		// is left as it was.
		filteredList?.let { list ->
			_filteredDirections.value = list
		}
	}

	private suspend fun checkAvailableDepositDirections(tokenSlug: String) {
		// The first API parameter keeps its default value
		val result = HttpClient.client.getDepositDirections(
			uid = userId,
			tokenId = tokenSlug,
			currency = checkUserFiatType()
		)

		// This runs on the IO scope, so results go out with postValue. On any failure directions
		// keeps its old value.
		when (result) {
			is NetworkResponse.Success -> {
				_directions.postValue(result.body)
			}
			is NetworkResponse.NetworkError -> {
				_toastMessage.postValue(connectionErrorMessage)
			}
			is NetworkResponse.ServerError -> {
				_toastMessage.postValue(serverNotRespondMessage)
			}
			is NetworkResponse.UnknownError -> {
				_toastMessage.postValue(unknownErrorMessage)
			}
		}
	}

	/**
	 * Mirrors the deposit request and handles results the same way, differing only in the endpoint
	 * called.
	 */
	private suspend fun checkAvailableWithdrawalDirections(tokenSlug: String) {
		// The first API parameter keeps its default value
		val result = HttpClient.client.getWithdrawalDirections(
			uid = userId,
			tokenId = tokenSlug,
			currency = checkUserFiatType()
		)

		when (result) {
			is NetworkResponse.Success -> {
				_directions.postValue(result.body)
			}
			is NetworkResponse.NetworkError -> {
				_toastMessage.postValue(connectionErrorMessage)
			}
			is NetworkResponse.ServerError -> {
				_toastMessage.postValue(serverNotRespondMessage)
			}
			is NetworkResponse.UnknownError -> {
				_toastMessage.postValue(unknownErrorMessage)
			}
		}
	}

}
