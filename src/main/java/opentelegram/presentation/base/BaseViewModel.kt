/*
 * Plain base class, not an androidx ViewModel, holding the same user id and toast LiveData pair as
 * BaseVM. Its companion offers shared localized error strings that screens read directly, as
 * SecretKeyActivity does for network failures.
 */
package opentelegram.presentation.base

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

abstract class BaseViewModel(
    protected val userId: Long
) {

    protected val _toastMessage = MutableLiveData<String>()
    val toastMessage: LiveData<String> = _toastMessage

    companion object {
        /**
         * Each string is resolved once at class initialization, so a later language change is not
         * reflected in it.
         */
        val errorMessage: String = LocaleController.getString("TonToastError", R.string.TonToastError)
        val serverNotRespondMessage: String =
                LocaleController.getString(
                        "TonToastErrorServerNotResponding",
                        R.string.TonToastErrorServerNotResponding,
                )
        val connectionErrorMessage: String =
                LocaleController.getString(
                        "TonToastErrorConnection",
                        R.string.TonToastErrorConnection,
                )
        val unknownErrorMessage: String =
                LocaleController.getString("TonToastErrorUnknown", R.string.TonToastErrorUnknown)
        private val successMessage: String = LocaleController.getString("TonToastSuccess", R.string.TonToastSuccess)
    }
}
