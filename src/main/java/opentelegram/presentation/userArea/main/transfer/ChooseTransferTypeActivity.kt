/*
 * Shows a screen where the user picks a token and then chooses whether to send it to an address or
 * to a contact. createView inflates the layout, binds its views and calls initView to set texts
 * and clicks. It then calls prepareTokens to pick the starting token. selectedToken is the shared
 * state: setToken writes it, both from startup and from the token-picker callback, and the address
 * and contact handlers read it. Picking either transfer type opens the next screen and removes
 * this one.
 */
package opentelegram.presentation.userArea.main.transfer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenListType
import opentelegram.presentation.userArea.main.transfer.selectcontact.SelectContactToTransferActivity
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterModel
import opentelegram.presentation.view.ChooseTokenView

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.utils.toast

/**
 * When tokens is non-null it is used and token is ignored. When both are null, nothing is
 * preselected and neither transfer option does anything.
 */
class ChooseTransferTypeActivity(private val tokens: List<TokenAdapterModel>?, private val token: UserTokenResponse?): BaseTonWalletFragment() {

    /**
     * Stays null until setToken runs. addressChosen and contactChosen check it and do nothing
     * while it is null.
     */
    private var selectedToken: UserTokenResponse? = null

    private var chooseTokenView: ChooseTokenView? = null
    private var textSelectTokenTitle: TextView? = null
    private var textTransferTypeTitle: TextView? = null
    private var layoutAddress: View? = null
    private var layoutContact: View? = null
    private var iconTransferByAddress: ImageView? = null
    private var textTransferByAddress: TextView? = null
    private var textTransferByContact: TextView? = null

    /**
     * Assigned only when tokens is non-null. It holds just the entries whose canSend is true.
     */
    private var tokensToSend: List<UserTokenResponse>? = null

    override fun createView(context: Context): View {
        createActionBar()

        val frameLayout = FrameLayout(context)
        fragmentView = frameLayout
        fragmentView?.setOnTouchListener { _, _ -> true }

        // frameLayout is passed only as the parent for layout params, with attachToRoot false. The
        // inflated layout replaces fragmentView and is the view that createView returns.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_choose_transfer_type, frameLayout, false)

        chooseTokenView = fragmentView?.findViewById(R.id.chooseTransferTypeChooseTokenView)
        textSelectTokenTitle = fragmentView?.findViewById(R.id.chooseTransferTypeTokenTitleText)
        textTransferTypeTitle = fragmentView?.findViewById(R.id.chooseTransferTypeTransferTypeText)
        layoutAddress = fragmentView?.findViewById(R.id.chooseTransferTypeLayoutCard)
        layoutContact = fragmentView?.findViewById(R.id.chooseTransferTypeLayoutDetails)
        iconTransferByAddress = fragmentView?.findViewById(R.id.chooseTransferTypeImageCard)
        fragmentView?.findViewById<ImageView>(R.id.chooseTransferTypeImageDetails)
        textTransferByAddress = fragmentView?.findViewById(R.id.chooseTransferTypeTextCard)
        textTransferByContact = fragmentView?.findViewById(R.id.chooseTransferTypeTextDetails)

        // All findViewById lookups must come first, because both calls below write to these
        // fields, hide them or attach listeners to them.
        initView(context)
        prepareTokens()

        return fragmentView!!
    }

    /**
     * Has three outcomes. If both arguments are null, nothing happens, and the chooser stays
     * visible with no click listener. If only token is given, it is selected and the chooser with
     * both titles is hidden. If tokens is given, the chooser stays visible and opens the picker.
     */
    private fun prepareTokens() {
        if (tokens == null) {
            if (token != null) {
                setToken(token)
                textSelectTokenTitle?.visibility = View.GONE
                textTransferTypeTitle?.visibility = View.GONE
                chooseTokenView?.visibility = View.GONE
            }
        } else {
            // Entries that are not TokenAdapterCellModel are dropped. A null canSend counts as not
            // sendable. For example, amounts "1.5", "abc" and "3" compare as 1.5, 0.0 and 3.0, so
            // the token with "3" is preselected. An empty list gives null and leads to the "empty"
            // toast.
            val currentTokens = tokens.filterIsInstance<TokenAdapterCellModel>().map { it.token }
            tokensToSend = currentTokens.filter { it.canSend == true }
            // Preselect the sendable token with the largest amount
            chooseTokenToSet(tokensToSend?.maxByOrNull { it.amount?.toDoubleOrNull() ?: 0.0 })
        }
    }

    /**
     * Wires the chooser so a tap opens SelectTokenActivity in SEND mode, and its callback feeds
     * the picked token into setToken. If the given token is null, falls back to the first sendable
     * token, or shows a toast when there is none.
     */
    private fun chooseTokenToSet(token: UserTokenResponse?) {
        chooseTokenView?.let {
            it.root?.setOnClickListener {
                // The boolean flag used by addressChosen and contactChosen is not passed here, so
                // this screen stays open underneath and still updates when the callback fires.
                presentFragment(SelectTokenActivity(SelectTokenListType.SEND) { newToken ->
                    setToken(newToken)
                })
            }
        }

        if (token == null) {
            if (tokensToSend == null) {
                toast(this, "tokensToSend is null")
            } else {
                if (tokensToSend!!.isEmpty()) {
                    toast(this, "tokensToSend is empty")
                } else {
                    setToken(tokensToSend!!.first())
                }
            }
        } else {
            setToken(token)
        }
    }

    /**
     * Keeps selectedToken and the chooser's display in step. Both the startup path and the picker
     * callback go through here.
     */
    fun setToken(token: UserTokenResponse) {
        selectedToken = token
        chooseTokenView?.setToken(token)
    }

    private fun addressChosen() {
        selectedToken?.let {
            // The true flag removes this screen as the transfer screen opens, so going back skips
            // the type choice.
            presentFragment(TransferActivity(it), true)
        }
    }

    /**
     * Like addressChosen, this is a no-op without a selected token, and this screen is removed when
     * the next one opens.
     */
    private fun contactChosen() {
        selectedToken?.let {
            presentFragment(SelectContactToTransferActivity(it), true)
        }
    }

    private fun initView(context: Context) {
        textSelectTokenTitle?.text = LocaleController.getString(
            "TonHintChooseTransferTypeSelectToken",
            R.string.TonHintChooseTransferTypeSelectToken
        )

        textTransferTypeTitle?.text = LocaleController.getString(
            "TonHintChooseTransferTypeTransferType",
            R.string.TonHintChooseTransferTypeTransferType
        )

        layoutAddress?.setOnClickListener { addressChosen() }
        layoutContact?.setOnClickListener { contactChosen() }

        textTransferByAddress?.let {
            it.text = LocaleController.getString(
                "TonHintChooseTransferTransferByAddress",
                R.string.TonHintChooseTransferTransferByAddress
            )
            // The colour is read once when the view is built. Neither option text has a
            // ThemeDescription below, so a theme change does not reach them until the view is
            // built again.
            it.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        }

        textTransferByContact?.let {
            it.text = LocaleController.getString(
                "TonHintChooseTransferTransferByContact",
                R.string.TonHintChooseTransferTransferByContact
            )
            it.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        }
    }

    private fun createActionBar() {
        actionBar?.let {
            it.setBackButtonImage(R.drawable.ic_ab_back)
            it.setAllowOverlayTitle(true)
            it.setTitle(LocaleController.getString(
                "TonTitleSelectTransferType",
                R.string.TonTitleSelectTransferType
            ))
            it.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // -1 is the id the action bar reports for the back button set up above.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    /**
     * Tells the theme system which colour key applies to each part of the screen background and
     * the action bar, so those parts recolour when the theme changes.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        return arrayListOf(
            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            ),
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefault
            ),
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultIcon
            ),
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_TITLECOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultTitle
            ),
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_SELECTORCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultSelector
            )
        )
    }


}
