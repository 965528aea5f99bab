/*
 * Lifecycle ViewModel base that keeps the user id. It exposes toast text to observers as read-only
 * LiveData, while subclasses post through the mutable field.
 */
package opentelegram.presentation.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

abstract class BaseVM(
    protected val userId: Long
) : ViewModel() {

    protected val _toastMessage = MutableLiveData<String>()
    val toastMessage: LiveData<String> = _toastMessage

    companion object {
        /**
         * Looked up once when the class is initialized, so the text keeps the language active at
         * that moment.
         */
        private val toastErrorMessage: String = LocaleController.getString("TonToastError", R.string.TonToastError)
        private val toastSuccessMessage: String = LocaleController.getString("TonToastSuccess", R.string.TonToastSuccess)
    }

}
