/*
 * Empty abstract BaseFragment subtype that wallet screens such as InProgressActivity extend.
 */
package opentelegram.presentation.base

import org.telegram.ui.ActionBar.BaseFragment

abstract class BaseTonWalletFragment : BaseFragment() {

}
