/*
 * Shows a screen offering three deposit routes (card, bank details and crypto) and opens the
 * matching next screen for the chosen one. createView builds the action bar first, then inflates
 * the layout, looks up the views into nullable fields and hands over to initView, which attaches
 * click handlers and sets texts and colours. initView reads those fields, so it only works after
 * the lookups. Each click handler replaces this screen with the next one and passes the
 * constructor arguments on unchanged. getThemeDescriptions reports the recolourable parts to the
 * Telegram theme system.
 */
package opentelegram.presentation.userArea.main.deposit.depositmethod

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.deposit.depositmethod.depositbydetails.DepositByDetailsActivity
import opentelegram.presentation.userArea.main.tokenpage.share.ShareTokenActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListType
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

/**
 * type, tokenSlug and token are only forwarded to the next screens. A null token still allows the
 * card and details routes, but the crypto route then does nothing.
 */
class DepositMethodActivity(
        private val type: DirectionListType,
        private val tokenSlug: String,
        private val token: UserTokenResponse?
) : BaseTonWalletFragment() {

    /**
     * The view fields stay null until createView runs, and every later use goes through safe
     * calls, so a missing view id skips its setup instead of throwing.
     */
    private var layoutCard: View? = null
    private var layoutDetails: View? = null
    private var layoutCrypt: View? = null
    private var iconCard: ImageView? = null
    private var iconCrypt: ImageView? = null
    private var textCard: TextView? = null
    private var textDetails: TextView? = null
    private var textCrypt: TextView? = null
    private var textWarning: TextView? = null

    override fun createView(context: Context): View {
        createActionBar()

        fragmentView = FrameLayout(context)
        (fragmentView as FrameLayout).setOnTouchListener { _, _ -> true }

        // The FrameLayout is given only as the parent for inflation so the layout's root params
        // resolve. With attachToRoot false, the inflated root replaces it as fragmentView.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_deposit_method, (fragmentView as FrameLayout), false)

        layoutCard = fragmentView?.findViewById(R.id.depositMethodLayoutCard)
        layoutDetails = fragmentView?.findViewById(R.id.depositMethodLayoutDetails)
        layoutCrypt = fragmentView?.findViewById(R.id.depositMethodLayoutCrypt)
        iconCard = fragmentView?.findViewById(R.id.depositMethodImageCard)
        fragmentView?.findViewById<ImageView>(R.id.depositMethodImageDetails)
        iconCrypt = fragmentView?.findViewById(R.id.depositMethodImageCrypt)
        textCard = fragmentView?.findViewById(R.id.depositMethodTextCard)
        textDetails = fragmentView?.findViewById(R.id.depositMethodTextDetails)
        textCrypt = fragmentView?.findViewById(R.id.depositMethodTextCrypt)
        textWarning = fragmentView?.findViewById(R.id.depositMethodTextWarning)

        // This must come after the findViewById calls above, since initView styles and wires the
        // fields they fill.
        initView(context)

        return fragmentView
    }

    private fun initView(context: Context) {
        layoutCard?.setOnClickListener { cardChosen() }
        layoutDetails?.setOnClickListener { detailsChosen() }
        layoutCrypt?.setOnClickListener { cryptChosen() }

        textCard?.run {
            text = LocaleController.getString("TonTitleDepositMethodCard", R.string.TonTitleDepositMethodCard)
            // The colour is read from Theme once here and is not part of getThemeDescriptions, so
            // a live theme switch does not recolour these labels.
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        }
        textDetails?.run {
            text = LocaleController.getString("TonTitleDepositMethodDetails", R.string.TonTitleDepositMethodDetails)
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        }
        textCrypt?.run {
            text = LocaleController.getString("TonTitleDepositMethodCrypt", R.string.TonTitleDepositMethodCrypt)
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        }

        textWarning?.run {
            // The background drawable is chosen once, when the view is built, from the current
            // dark or light theme.
            setBackgroundResource(if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night else R.drawable.round_corner_ton_button_background)

            val orangeColor = this.context.resources.getColor(R.color.account_not_activated_night)
            val builder = SpannableStringBuilder()
                    .append(LocaleController.getString("TonHintDepositMethodWarning1", R.string.TonHintDepositMethodWarning1))
            var spn = ForegroundColorSpan(orangeColor)
            // indexStart marks where the highlighted part begins. If part one is 10 characters,
            // indexStart is 10. Appending " part2 " (7 characters) makes the span cover 10 to 17,
            // including its surrounding spaces.
            var indexStart = builder.length
            // the second part of the hint is highlighted
            builder.append(" " + LocaleController.getString("TonHintDepositMethodWarning2", R.string.TonHintDepositMethodWarning2) + " ")
            // SPAN_INCLUSIVE_EXCLUSIVE keeps the orange colour from spreading onto text appended
            // at the span's end, so the third part added next stays in the default colour.
            builder.setSpan(spn, indexStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = builder
                    .append(LocaleController.getString("TonHintDepositMethodWarning3", R.string.TonHintDepositMethodWarning3))
        }

    }

    // region user onClick

    private fun cardChosen() {
        // In Telegram's BaseFragment, passing true removes this screen from the stack, so going
        // back from the next screen skips the method picker. The same holds for the other two
        // handlers.
        this.presentFragment(DirectionListActivity(type, tokenSlug, token), true)
    }

    private fun detailsChosen() {
        this.presentFragment(DepositByDetailsActivity(tokenSlug, token), true)
    }

    private fun cryptChosen() {
        // The share screen needs a concrete token, so with a null token this tap is ignored
        // without any message.
        token?.let { this.presentFragment(ShareTokenActivity(it), true) }
    }

    // endregion

    //region ActionBar

    private fun createActionBar() {
        actionBar?.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleDepositMethod", R.string.TonTitleDepositMethod))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Telegram's ActionBar reports its back button as id -1. No other menu items
                    // are added, so any other id is ignored.
                    if (id == -1) this@DepositMethodActivity.finishFragment()
                }
            })
        }
    }

    /**
     * Only the fragment background and the action bar parts are listed, so a theme change updates
     * these but not the option labels or the warning.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        return arrayListOf(
                ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon),
                ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
                ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector)
        )
    }

    // endregion

}
