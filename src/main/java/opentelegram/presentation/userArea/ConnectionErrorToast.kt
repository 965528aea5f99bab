/*
 * Shows the shared BaseViewModel connection-error message as a toast over the given activity.
 */
package opentelegram.presentation.userArea

import opentelegram.presentation.base.BaseViewModel

import org.telegram.utils.toast

internal fun showConnectionErrorToast(activity: UserAreaActivity) {
  toast(activity, BaseViewModel.connectionErrorMessage)
}
