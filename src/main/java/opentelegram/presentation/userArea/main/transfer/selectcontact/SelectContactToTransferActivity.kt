/*
 * Builds a scrolling list of the current account's contacts, one transfer cell per contact, when
 * the view is created. Tapping a cell starts the transfer of the token to that user.
 */
package opentelegram.presentation.userArea.main.transfer.selectcontact

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.transfer.TransferActivity
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.UserCellForTransfer

/**
 * Lists the account's contacts; picking one opens the transfer of token to that contact in place
 * of this screen.
 */
class SelectContactToTransferActivity(private val token: UserTokenResponse) : BaseTonWalletFragment() {

    override fun createView(context: Context): View {
        createActionBar()

        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Contacts are read only once, here, so later changes show only when the view is built
        // again. With no contacts, the list stays empty.
        ContactsController.getInstance(currentAccount).contacts.forEach { user ->
            list.addView(UserCellForTransfer(context, 0).apply {
                setData(user, "", 0)
                // The true argument closes this screen as the transfer opens, so Back from the
                // transfer skips the contact list.
                setOnClickListener { presentFragment(TransferActivity(token, user), true) }
            })
        }
        // The ScrollView lets a long contact list scroll. Its background color is read from the
        // theme at build time.
        fragmentView = ScrollView(context).apply {
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            addView(list)
        }
        return fragmentView
    }

    /**
     * Sets the back arrow and title; the back press, id -1, finishes this screen.
     */
    private fun createActionBar() {
        actionBar?.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(
                LocaleController.getString(
                    "TonHintChooseTransferTransferByContact",
                    R.string.TonHintChooseTransferTransferByContact
                )
            )
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // -1 is the id reported for the back button set above.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }
}
