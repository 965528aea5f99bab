package opentelegram.presentation.userArea

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import opentelegram.data.local.LocalStorage
import opentelegram.presentation.userArea.main.partners.PartnersPageActivity
import opentelegram.presentation.userArea.nft.adapter.NftAdapter
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapter
import opentelegram.presentation.view.UserAreaBalanceView
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView

/**
 * Fragment with three pages: 0 is the token list, 1 is the main page, 2 is the NFT list. Each page
 * has its own copy of the balance, action and notice widgets, so a change to one page usually has
 * to be repeated for the other two.
 */
class UserAreaActivity : BaseFragment() {

    /**
     * The screen states are singleton objects, so the `when (screenState)` checks below compare
     * them by identity. DefaultState is handled only by the empty `else` branch.
     */
    private sealed class ScreenState

    private object ServerIsDownState : ScreenState()
    private object DefaultState : ScreenState()
    private object RegisterState : ScreenState()

    /**
     * initPage reads this value when it runs. It must already be RegisterState or
     * ServerIsDownState before that call, or the notice texts for that page are not written.
     */
    private var screenState: ScreenState = DefaultState

    private val tokenAdapter = TokenAdapter(this)
    internal val nftAdapter = NftAdapter(this)

    private var mainPageBalanceView: UserAreaBalanceView? = null
    private var tokenListBalanceView: UserAreaBalanceView? = null
    private var tokensListRecycler: RecyclerView? = null
    private var tokensListShimmer: FlickerLoadingView? = null

    private var sendImage: ImageView? = null
    private var depositImage: ImageView? = null
    private var swapImage: ImageView? = null
    private var withdrawImage: ImageView? = null

    private var tokenListSendImage: ImageView? = null
    private var tokenListDepositImage: ImageView? = null
    private var tokenListSwapImage: ImageView? = null
    private var tokenListWithdrawImage: ImageView? = null

    private var sendText: TextView? = null
    private var depositText: TextView? = null
    private var swapText: TextView? = null
    private var withdrawText: TextView? = null

    private var tokenListSendText: TextView? = null
    private var tokenListDepositText: TextView? = null
    private var tokenListSwapText: TextView? = null
    private var tokenListWithdrawText: TextView? = null

    private var gamesText: TextView? = null
    private var partnersText: TextView? = null
    private var newsText: TextView? = null
    private var mediaText: TextView? = null
    private var acquaintanceText: TextView? = null
    private var storeText: TextView? = null
    private var adsText: TextView? = null

    private var newsSoonText: TextView? = null
    private var mediaSoonText: TextView? = null
    private var storeSoonText: TextView? = null
    private var acquaintanceSoonText: TextView? = null
    private var adsSoonText: TextView? = null

    private var gamesBackgroundImage: ImageView? = null
    private var partnersBackgroundImage: ImageView? = null
    private var newsBackgroundImage: ImageView? = null
    private var mediaBackgroundImage: ImageView? = null
    private var acquaintanceBackgroundImage: ImageView? = null
    private var storeBackgroundImage: ImageView? = null
    private var adsBackgroundImage: ImageView? = null

    private var registerTitleText: TextView? = null
    private var registerText: TextView? = null
    private var registerSupportText: TextView? = null

    private var tokenListRegisterTitleText: TextView? = null
    private var tokenListRegisterText: TextView? = null
    private var tokenListRegisterSupportText: TextView? = null

    private var nftRecycler: RecyclerView? = null
    private var nftListEmptyImage: ImageView? = null
    private var nftListEmptyTitle: TextView? = null
    private var nftListEmptyText: TextView? = null
    private var nftListEmptyCreateButton: TextView? = null
    private var addNftImage: ImageView? = null

    private var nftListTestNetTitle: TextView? = null
    private var nftListRegisterTitleText: TextView? = null
    private var nftListRegisterText: TextView? = null
    private var nftListRegisterSupportText: TextView? = null


    // Pages: 0 - token list, 1 - main page, 2 - NFT list
    private fun initPage(position: Int) = when (position) {
        // A position outside 0..2 does nothing. Calling this again for the same page is harmless
        // for the click handlers, because setOnClickListener replaces the earlier listener instead
        // of adding another one.
        0 -> {
            // The status is applied only when both the status and its colour are stored. If either
            // one is missing, the balance view keeps whatever status it showed before.
            LocalStorage.takeString("tonWalletUserStatus")?.let { balance ->
                LocalStorage.takeString("tonWalletUserStatusColor")?.let { color ->
                    tokenListBalanceView?.setStatus(balance, color)
                }
            }
            // The balance view's get and send areas do the same thing as the separate buttons:
            // send is reachable from sendLayout, the send image and the send text.
            tokenListBalanceView?.getLayout?.setOnClickListener {
                getClicked()
            }
            tokenListBalanceView?.sendLayout?.setOnClickListener {
                sendClicked()
            }

            tokenListDepositImage?.setOnClickListener {
                depositClicked()
            }
            tokenListSwapImage?.setOnClickListener {
                swapClicked()
            }
            tokenListWithdrawImage?.setOnClickListener {
                withdrawClicked()
            }
            tokenListSendImage?.setOnClickListener {
                sendClicked()
            }

            // Each label and its image open the same action, so a tap on either one behaves the
            // same.
            tokenListDepositText?.also {
                it.text = LocaleController.getString(
                    "TonTitleReplenish",
                    org.telegram.messenger.R.string.TonTitleReplenish
                )
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    depositClicked()
                }
            }
            tokenListSwapText?.also {
                it.text = LocaleController.getString("TonBtnSwap", org.telegram.messenger.R.string.TonBtnSwap)
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    swapClicked()
                }
            }
            tokenListWithdrawText?.also {
                it.text = LocaleController.getString("TonTitleWithdrawal", org.telegram.messenger.R.string.TonTitleWithdrawal)
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    withdrawClicked()
                }
            }
            tokenListSendText?.also {
                it.text = LocaleController.getString("TonHintSend", org.telegram.messenger.R.string.TonHintSend)
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    sendClicked()
                }
            }

            // A new LinearLayoutManager is created on every call. The adapter is the same field
            // instance each time, so items already loaded in tokenAdapter are kept.
            tokensListRecycler?.also {
                it.adapter = tokenAdapter
                it.layoutManager = LinearLayoutManager(it.context)
            }

            tokensListShimmer?.also {
                it.setViewType(202)
            }
            tokensListShimmer?.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))

            // The fade runs from the shimmer's current alpha up to fully opaque over 150 ms. If it
            // is already at 1, nothing visibly changes.
            tokensListShimmer?.animate()?.alpha(1f)?.setDuration(150)?.start()

            // In DefaultState nothing in this block runs. The notice views keep the text, colours
            // and listener from the last non-default call, if there was one.
            when (screenState) {
                RegisterState -> {
                    tokenListRegisterTitleText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    tokenListRegisterText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    tokenListRegisterTitleText?.text = LocaleController.getString(
                        "TonRegisterRequiredTitle",
                        org.telegram.messenger.R.string.TonRegisterRequiredTitle
                    )
                    tokenListRegisterText?.text = LocaleController.getString(
                        "TonRegisterRequiredText",
                        org.telegram.messenger.R.string.TonRegisterRequiredText
                    )
                    tokenListRegisterSupportText?.text = LocaleController.getString(
                        "TonRegisterRequiredSupport",
                        org.telegram.messenger.R.string.TonRegisterRequiredSupport
                    )

                    tokenListRegisterSupportText?.setOnClickListener {
                        showIssueReportForm()
                    }

                    // The light or dark drawable is chosen at call time. After a theme switch it
                    // only updates if initPage runs again.
                    val buttonBackground = when {
                        isDarkTheme() -> {
                            R.drawable.round_corner_ton_button_background_night
                        }
                        else -> {
                            R.drawable.round_corner_ton_button_background
                        }
                    }
                    tokenListRegisterSupportText?.setBackgroundResource(buttonBackground)
                }
                ServerIsDownState  -> {
                    tokenListRegisterTitleText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    tokenListRegisterText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    tokenListRegisterTitleText?.text = LocaleController.getString(
                        "TonServerIsDownTitle",
                        org.telegram.messenger.R.string.TonServerIsDownTitle
                    )
                    tokenListRegisterText?.text = LocaleController.getString(
                        "TonServerIsDownText",
                        org.telegram.messenger.R.string.TonServerIsDownText
                    )
                    // Both non-default states use the same support-button string, so only the
                    // title and body text tell the register case from the server-down case.
                    tokenListRegisterSupportText?.text = LocaleController.getString(
                        "TonRegisterRequiredSupport",
                        org.telegram.messenger.R.string.TonRegisterRequiredSupport
                    )

                    // In both states the support button opens the same issue report form.
                    tokenListRegisterSupportText?.setOnClickListener {
                        showIssueReportForm()
                    }

                    val buttonBackground = when {
                        isDarkTheme() -> {
                            R.drawable.round_corner_ton_button_background_night
                        }
                        else -> {
                            R.drawable.round_corner_ton_button_background
                        }
                    }
                    tokenListRegisterSupportText?.setBackgroundResource(buttonBackground)
                }
                else -> {}
            }

            // These run after the adapter is attached and the state texts are written. This page
            // uses the tokens-page menu, while pages 1 and 2 use the default menu.
            checkTokens()
            createTokensPageMenu()
        }
        1 -> {
            // Same both-keys-present rule as on page 0, but applied to the main page's own balance
            // view.
            LocalStorage.takeString("tonWalletUserStatus")?.let { balance ->
                LocalStorage.takeString("tonWalletUserStatusColor")?.let { color ->
                    mainPageBalanceView?.setStatus(balance, color)
                }
            }
            mainPageBalanceView?.getLayout?.setOnClickListener {
                getClicked()
            }
            mainPageBalanceView?.sendLayout?.setOnClickListener {
                sendClicked()
            }

            depositImage?.setOnClickListener {
                depositClicked()
            }
            swapImage?.setOnClickListener {
                swapClicked()
            }
            withdrawImage?.setOnClickListener {
                withdrawClicked()
            }
            sendImage?.setOnClickListener {
                sendClicked()
            }
            depositText?.also {
                it.text = LocaleController.getString(
                    "TonTitleReplenish",
                    org.telegram.messenger.R.string.TonTitleReplenish
                )
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    depositClicked()
                }
            }
            swapText?.also {
                it.text = LocaleController.getString("TonBtnSwap", org.telegram.messenger.R.string.TonBtnSwap)
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    swapClicked()
                }
            }
            withdrawText?.also {
                it.text = LocaleController.getString("TonTitleWithdrawal", org.telegram.messenger.R.string.TonTitleWithdrawal)
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    withdrawClicked()
                }
            }
            sendText?.also {
                it.text = LocaleController.getString("TonHintSend", org.telegram.messenger.R.string.TonHintSend)
                it.tag = Theme.key_actionBarDefaultSubtitle
                it.setOnClickListener {
                    sendClicked()
                }
            }

            // Service titles get localized text only. Their colours come from the layout or the
            // theme, not from here.
            gamesText?.also {
                it.text = LocaleController.getString("TonUserAreaServiceGames", org.telegram.messenger.R.string.TonUserAreaServiceGames)
            }
            partnersText?.also {
                it.text = LocaleController.getString("TonUserAreaServicePartners", org.telegram.messenger.R.string.TonUserAreaServicePartners)
            }
            newsText?.also {
                it.text = LocaleController.getString("TonUserAreaServiceNews", org.telegram.messenger.R.string.TonUserAreaServiceNews)
            }
            mediaText?.also {
                it.text = LocaleController.getString("TonUserAreaServiceMedia", org.telegram.messenger.R.string.TonUserAreaServiceMedia)
            }
            acquaintanceText?.also {
                it.text = LocaleController.getString("TonUserAreaServiceAcquaintance", org.telegram.messenger.R.string.TonUserAreaServiceAcquaintance)
            }
            storeText?.also {
                it.text = LocaleController.getString("TonUserAreaServiceStore", org.telegram.messenger.R.string.TonUserAreaServiceStore)
            }
            adsText?.also {
                it.text = LocaleController.getString("TonUserAreaServiceAds", org.telegram.messenger.R.string.TonUserAreaServiceAds)
            }

            // fragmentView is dereferenced with !!, so page 1 must only be initialised after the
            // fragment view exists, otherwise this throws. The colour is fixed when the call runs,
            // in the same way as the drawables below.
            val soonTextColor = when {
                isDarkTheme() -> {
                    fragmentView!!.context.resources.getColor(R.color.color_soon_text_night)
                }
                else -> {
                    fragmentView!!.context.resources.getColor(R.color.color_soon_text_day)
                }
            }

            // All five "soon" badges share one string and one colour. The games and partners tiles
            // have no badge here.
            newsSoonText?.also {
                it.setTextColor(soonTextColor)
                it.text = LocaleController.getString("TonUserAreaServiceSoon", org.telegram.messenger.R.string.TonUserAreaServiceSoon)
            }
            mediaSoonText?.also {
                it.setTextColor(soonTextColor)
                it.text = LocaleController.getString("TonUserAreaServiceSoon", org.telegram.messenger.R.string.TonUserAreaServiceSoon)
            }
            storeSoonText?.also {
                it.setTextColor(soonTextColor)
                it.text = LocaleController.getString("TonUserAreaServiceSoon", org.telegram.messenger.R.string.TonUserAreaServiceSoon)
            }
            acquaintanceSoonText?.also {
                it.setTextColor(soonTextColor)
                it.text = LocaleController.getString("TonUserAreaServiceSoon", org.telegram.messenger.R.string.TonUserAreaServiceSoon)
            }
            adsSoonText?.also {
                it.setTextColor(soonTextColor)
                it.text = LocaleController.getString("TonUserAreaServiceSoon", org.telegram.messenger.R.string.TonUserAreaServiceSoon)
            }

            // Disabled tiles do not respond to taps. Only the partners tile gets a click listener
            // below, so it is the only service that navigates anywhere.
            gamesBackgroundImage?.also {
                it.isEnabled = false

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_games_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_games_bg)
                }
            }
            // Every tap pushes a new PartnersPageActivity instance.
            partnersBackgroundImage?.also {
                it.setOnClickListener {
                    presentFragment(PartnersPageActivity())
                }

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_partners_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_partners_bg)
                }
            }
            newsBackgroundImage?.also {
                it.isEnabled = false

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_news_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_news_bg)
                }
            }
            mediaBackgroundImage?.also {
                it.isEnabled = false

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_media_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_media_bg)
                }
            }
            acquaintanceBackgroundImage?.also {
                it.isEnabled = false

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_media_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_media_bg)
                }
            }
            storeBackgroundImage?.also {
                it.isEnabled = false

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_store_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_store_bg)
                }
            }
            adsBackgroundImage?.also {
                it.isEnabled = false

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_ads_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_ads_bg)
                }
            }

            // This is the same state handling as on page 0, but it targets the main page's own
            // register views.
            when (screenState) {
                RegisterState  -> {
                    registerTitleText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    registerText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    registerTitleText?.text = LocaleController.getString(
                        "TonRegisterRequiredTitle",
                        org.telegram.messenger.R.string.TonRegisterRequiredTitle
                    )
                    registerText?.text = LocaleController.getString(
                        "TonRegisterRequiredText",
                        org.telegram.messenger.R.string.TonRegisterRequiredText
                    )
                    registerSupportText?.text = LocaleController.getString(
                        "TonRegisterRequiredSupport",
                        org.telegram.messenger.R.string.TonRegisterRequiredSupport
                    )

                    registerSupportText?.setOnClickListener {
                        showIssueReportForm()
                    }

                    val buttonBackground = when {
                        isDarkTheme() -> {
                            R.drawable.round_corner_ton_button_background_night
                        }
                        else -> {
                            R.drawable.round_corner_ton_button_background
                        }
                    }
                    registerSupportText?.setBackgroundResource(buttonBackground)
                }
                ServerIsDownState -> {
                    registerTitleText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    registerText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    registerTitleText?.text = LocaleController.getString(
                        "TonServerIsDownTitle",
                        org.telegram.messenger.R.string.TonServerIsDownTitle
                    )
                    registerText?.text = LocaleController.getString(
                        "TonServerIsDownText",
                        org.telegram.messenger.R.string.TonServerIsDownText
                    )
                    registerSupportText?.text = LocaleController.getString(
                        "TonRegisterRequiredSupport",
                        org.telegram.messenger.R.string.TonRegisterRequiredSupport
                    )

                    registerSupportText?.setOnClickListener {
                        showIssueReportForm()
                    }

                    val buttonBackground = when {
                        isDarkTheme() -> {
                            R.drawable.round_corner_ton_button_background_night
                        }
                        else -> {
                            R.drawable.round_corner_ton_button_background
                        }
                    }
                    registerSupportText?.setBackgroundResource(buttonBackground)
                }
                else -> {}
            }

            // The wallet check runs last, after the main page's texts, badges and state notices
            // are set.
            checkWallet()
            createDefaultMenu()
        }
        2 -> {
            // This title uses a literal string and is not passed through LocaleController, so it
            // reads the same in every language.
            nftListTestNetTitle?.also {
                it.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
                it.text = "TESTNET Binance Smart Chain (BEP20)"
            }
            // The empty-list picture follows the theme that is active when this call runs.
            nftListEmptyImage?.also {
                it.setImageResource(
                    when {
                        isDarkTheme() -> {
                            R.drawable.ic_ton_nft_list_empty_night
                        }
                        else -> {
                            R.drawable.ic_ton_nft_list_empty
                        }
                    }
                )
            }
            nftListEmptyTitle?.also {
                it.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
                it.text = LocaleController.getString(
                    "TonCreateNftEmptyTitle",
                    org.telegram.messenger.R.string.TonCreateNftEmptyTitle
                )
            }
            nftListEmptyText?.also {
                it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
                it.text = LocaleController.getString(
                    "TonCreateNftEmptyText",
                    org.telegram.messenger.R.string.TonCreateNftEmptyText
                )
            }
            // The button background is a rounded rect with a 4 dp corner radius and a separate
            // pressed colour, so it gives tap feedback without a ripple.
            nftListEmptyCreateButton?.also {
                it.background = Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
                    Theme.getColor(Theme.key_featuredStickers_addButton),
                    Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
                )
                // Single line with end ellipsis, so a long translation is cut off with "…" instead
                // of wrapping and making the button taller.
                it.setLines(1)
                it.isSingleLine = true
                it.gravity = Gravity.CENTER_HORIZONTAL
                it.ellipsize = TextUtils.TruncateAt.END
                it.gravity = Gravity.CENTER
                it.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
                // 14 is in dip units, so the size does not follow the user's font-scale setting
                // the way sp would.
                it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                it.typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
                it.text = LocaleController.getString(
                    "TonCreateNftEmptyCreateButtonText",
                    org.telegram.messenger.R.string.TonCreateNftEmptyCreateButtonText
                )
                it.setOnClickListener {
                    addNftClicked()
                }
            }
            // The empty-state button and the add image both go to addNftClicked, so the add entry
            // point exists whether the list is empty or not.
            addNftImage?.setOnClickListener {
                addNftClicked()
            }

            // As on page 0, the layout manager is recreated on each call, but nftAdapter is the
            // shared field and keeps its items.
            nftRecycler?.also {
                it.adapter = nftAdapter
                it.layoutManager = LinearLayoutManager(it.context)
            }

            // This is the same register and server-down handling as on the other pages, applied to
            // the NFT page's views. DefaultState leaves them untouched.
            when (screenState) {
                RegisterState  -> {
                    nftListRegisterTitleText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    nftListRegisterText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    nftListRegisterTitleText?.text = LocaleController.getString(
                        "TonRegisterRequiredTitle",
                        org.telegram.messenger.R.string.TonRegisterRequiredTitle
                    )
                    nftListRegisterText?.text = LocaleController.getString(
                        "TonRegisterRequiredText",
                        org.telegram.messenger.R.string.TonRegisterRequiredText
                    )
                    nftListRegisterSupportText?.text = LocaleController.getString(
                        "TonRegisterRequiredSupport",
                        org.telegram.messenger.R.string.TonRegisterRequiredSupport
                    )

                    nftListRegisterSupportText?.setOnClickListener {
                        showIssueReportForm()
                    }

                    val buttonBackground = when {
                        isDarkTheme() -> {
                            R.drawable.round_corner_ton_button_background_night
                        }
                        else -> {
                            R.drawable.round_corner_ton_button_background
                        }
                    }
                    nftListRegisterSupportText?.setBackgroundResource(buttonBackground)
                }
                ServerIsDownState -> {
                    nftListRegisterTitleText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    nftListRegisterText?.setTextColor(
                        Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                    )
                    nftListRegisterTitleText?.text = LocaleController.getString(
                        "TonServerIsDownTitle",
                        org.telegram.messenger.R.string.TonServerIsDownTitle
                    )
                    nftListRegisterText?.text = LocaleController.getString(
                        "TonServerIsDownText",
                        org.telegram.messenger.R.string.TonServerIsDownText
                    )
                    nftListRegisterSupportText?.text = LocaleController.getString(
                        "TonRegisterRequiredSupport",
                        org.telegram.messenger.R.string.TonRegisterRequiredSupport
                    )

                    nftListRegisterSupportText?.setOnClickListener {
                        showIssueReportForm()
                    }

                    val buttonBackground = when {
                        isDarkTheme() -> {
                            R.drawable.round_corner_ton_button_background_night
                        }
                        else -> {
                            R.drawable.round_corner_ton_button_background
                        }
                    }
                    nftListRegisterSupportText?.setBackgroundResource(buttonBackground)
                }
                else -> {}
            }

            // checkNfts runs after the adapter is attached, and the page then uses the default
            // menu like page 1.
            checkNfts()
            createDefaultMenu()
        }
        else -> {}
    }

}
