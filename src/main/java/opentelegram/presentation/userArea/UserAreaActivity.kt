/*
 * Runs the user area screen: a tab strip in the action bar picks one of three tab ids, and two
 * stacked ViewPage containers take turns holding the inflated layout for that id.
 * switchToCurrentSelectedMode inflates the layout, binds the matching widget fields with
 * findViewById and calls initPage, which sets texts and click handlers and starts that tab's data
 * load. Token lists and balances come from view-model LiveData observed between onFragmentCreate
 * and onFragmentDestroy; they feed tokensLoaded and balanceUpdated, which fill the adapter and set
 * the deposit, withdraw and swap flags. When screenState leaves DefaultState, every bound page
 * hides its wallet widgets and shows a notice whose Support button opens an issue report dialog
 * that posts to HttpClient.
 */
package opentelegram.presentation.userArea

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.haroldadmin.cnradapter.NetworkResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import opentelegram.CurrentUserHelper
import opentelegram.FirebaseAnalyticsController
import opentelegram.TestModeInteractor
import opentelegram.data.local.LocalStorage
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.request.ReportIssueRequest
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.inprogress.InProgressActivity
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.register.checkCode.CheckCodeRoutes
import opentelegram.presentation.userArea.main.deposit.depositmethod.DepositMethodActivity
import opentelegram.presentation.userArea.main.partners.PartnersPageActivity
import opentelegram.presentation.userArea.main.selectfiat.SelectFiatTypeActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenActivity
import opentelegram.presentation.userArea.main.selecttoken.SelectTokenListType
import opentelegram.presentation.userArea.main.settings.TeegraSettingsActivity
import opentelegram.presentation.userArea.main.story.TransactionHistoryActivity
import opentelegram.presentation.userArea.main.tokenpage.TokenPageActivity
import opentelegram.presentation.userArea.main.tokenpage.share.ShareTokenActivity
import opentelegram.presentation.userArea.main.tokenpage.swap.TokenSwapActivity
import opentelegram.presentation.userArea.main.transfer.ChooseTransferTypeActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListType
import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.adapter.NftAdapter
import opentelegram.presentation.userArea.nft.create.CreateNftActivity
import opentelegram.presentation.userArea.nft.details.NftDetailsActivity
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapter
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterAddNewModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterListEmptyModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterTitleModel
import opentelegram.presentation.userArea.tokens.tokenoptions.TokenOptionsActivity
import opentelegram.presentation.view.UserAreaBalanceView
import opentelegram.repository.tokens.TokenList
import opentelegram.repository.tokens.TokenListEmpty
import opentelegram.repository.tokens.TokenListResponse
import opentelegram.utils.CrashlyticsLog
import opentelegram.utils.checkUserFiatType
import opentelegram.utils.isDarkTheme
import opentelegram.utils.isRuVersion
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.BuildVars
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.browser.Browser
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.ScrollSlidingTextTabStrip
import org.telegram.utils.toast
import java.util.ArrayList
import kotlin.math.abs

/**
 * Fragment with three pages: 0 is the token list, 1 is the main page, 2 is the NFT list. Each page
 * has its own copy of the balance, action and notice widgets, so a change to one page usually has
 * to be repeated for the other two.
 *
 * Screen content is chosen by screenState, read on every onResume; tokensLoaded switches it to
 * ServerIsDownState when an empty list comes back.
 */
class UserAreaActivity : BaseFragment() {
    /**
     * Holds the one shared easing curve, so every instance of the fragment uses the same object.
     */
    companion object {
        /**
         * Computes t⁵ + 1 with t = x − 1, a curve that rises fast and then levels off. For x = 0:
         * t = −1 and the result is 0. For x = 1: t = 0 and the result is 1. For x = 0.5: t = −0.5,
         * t⁵ = −0.03125, and the result is 0.96875, so nearly all of the motion happens in the
         * first half.
         */
        val interpolator = Interpolator {
            val t = it - 1.0f
            t * t * t * t * t + 1.0f
        }
    }

    // tabs
    var scrollSlidingTextTabStrip: ScrollSlidingTextTabStrip? = null
    //region Menu
    private var menu: ActionBarMenu? = null
    /**
     * Reassigned each time createDefaultMenu or createTokensPageMenu rebuilds the menu. The search
     * listener hides and restores this item, so it must always point at the item on the current
     * menu.
     */
    private var notificationItem: ActionBarMenuItem? = null
    /**
     * The overflow item (id 10) that carries the sub-items. Like notificationItem, it is replaced
     * on every menu rebuild and toggled by the search listener.
     */
    private var otherItem: ActionBarMenuItem? = null
    //endregion

    // ui
    private var mainPageBalanceView: UserAreaBalanceView? = null
    /**
     * Bound only when the tokens layout is inflated, and null until then. balanceUpdated and
     * setLocalBalance write to it and to mainPageBalanceView alike, so both balance widgets show
     * the same figure.
     */
    private var tokenListBalanceView: UserAreaBalanceView? = null
    // wallet view
    private var depositImage: ImageView? = null
    /**
     * This field and the other main-page widget fields stay null until switchToCurrentSelectedMode
     * inflates the main layout. Every use goes through ?., so a visibility change made before
     * binding does nothing and is only applied later by the state block in
     * switchToCurrentSelectedMode.
     */
    private var swapImage: ImageView? = null
    private var withdrawImage: ImageView? = null
    private var sendImage: ImageView? = null
    private var depositText: TextView? = null
    private var swapText: TextView? = null
    private var withdrawText: TextView? = null
    private var sendText: TextView? = null
    /**
     * Each service tile is a background image, an icon and a title. initPage makes only the
     * partners background clickable and disables the other backgrounds.
     */
    private var gamesBackgroundImage: ImageView? = null
    private var partnersBackgroundImage: ImageView? = null
    private var newsBackgroundImage: ImageView? = null
    private var mediaBackgroundImage: ImageView? = null
    private var acquaintanceBackgroundImage: ImageView? = null
    private var storeBackgroundImage: ImageView? = null
    private var adsBackgroundImage: ImageView? = null
    private var gamesIconImage: ImageView? = null
    private var partnersIconImage: ImageView? = null
    private var newsIconImage: ImageView? = null
    private var mediaIconImage: ImageView? = null
    private var acquaintanceIconImage: ImageView? = null
    private var storeIconImage: ImageView? = null
    private var adsIconImage: ImageView? = null
    private var gamesText: TextView? = null
    private var partnersText: TextView? = null
    private var newsText: TextView? = null
    private var mediaText: TextView? = null
    private var acquaintanceText: TextView? = null
    private var storeText: TextView? = null
    private var adsText: TextView? = null
    /**
     * Only news, media, acquaintance, store and ads have a "soon" label; games and partners have
     * none.
     */
    private var newsSoonText: TextView? = null
    private var mediaSoonText: TextView? = null
    private var acquaintanceSoonText: TextView? = null
    private var storeSoonText: TextView? = null
    private var adsSoonText: TextView? = null
    // register view
    private var registerImage: ImageView? = null
    /**
     * The main page's notice views are shared by the registration-required and server-down states.
     * Only the texts and listeners written into them differ, so whichever method runs last decides
     * what they say.
     */
    private var registerTitleText: TextView? = null
    private var registerText: TextView? = null
    private var registerSupportText: TextView? = null
    /**
     * initPage gives this a fixed label. setRegisterState and the non-default branch of
     * switchToCurrentSelectedMode hide it.
     */
    private var nftListTestNetTitle: TextView? = null
    private var nftListEmptyText: TextView? = null
    private var nftListEmptyTitle: TextView? = null
    private var nftListEmptyImage: ImageView? = null
    private var nftListEmptyCreateButton: TextView? = null
    /**
     * Hidden together with nftRecycler when applyNftPageState gets an empty list, and shown again
     * when NFTs are present.
     */
    private var addNftImage: ImageView? = null
    /**
     * Gets nftAdapter and a fresh LinearLayoutManager each time the NFT tab runs initPage.
     */
    private var nftRecycler: RecyclerView? = null
    // wallet list view
    private var tokenListDepositImage: ImageView? = null
    /**
     * Token-page copies of the four main-page action buttons. onResume, submitGroupedTokens and
     * switchToCurrentSelectedMode always set them together with their main-page twins.
     */
    private var tokenListSwapImage: ImageView? = null
    private var tokenListWithdrawImage: ImageView? = null
    private var tokenListSendImage: ImageView? = null
    private var tokenListDepositText: TextView? = null
    private var tokenListSwapText: TextView? = null
    private var tokenListWithdrawText: TextView? = null
    private var tokenListSendText: TextView? = null
    // wallet list register view
    private var tokenListRegisterImage: ImageView? = null
    /**
     * Token-page notice views. initPage fills their texts for RegisterState or ServerIsDownState
     * only while the tokens tab is being set up.
     */
    private var tokenListRegisterTitleText: TextView? = null
    private var tokenListRegisterText: TextView? = null
    private var tokenListRegisterSupportText: TextView? = null
    // nft list register view
    private var nftListRegisterImage: ImageView? = null
    /**
     * NFT-page notice views. They receive texts only from initPage for the NFT tab, so they keep
     * the layout's own text if the state changes while another tab is bound.
     */
    private var nftListRegisterTitleText: TextView? = null
    private var nftListRegisterText: TextView? = null
    private var nftListRegisterSupportText: TextView? = null
    /**
     * setTokenPageLoadingState shows either this recycler or tokensListShimmer, never both, and
     * does so only in DefaultState.
     */
    private var tokensListRecycler: RecyclerView? = null
    /**
     * Shown while vm is fetching tokens. tokensLoaded hides it again at the start of each
     * response.
     */
    private var tokensListShimmer: FlickerLoadingView? = null
    /**
     * Starts in DefaultState, so the first onResume applies the wallet button flags and not the
     * register views. Any other ScreenState switches the bound pages to the registration views.
     *
     * initPage reads this value when it runs. It must already be RegisterState or
     * ServerIsDownState before that call, or the notice texts for that page are not written.
     */
    private var screenState: ScreenState = DefaultState
    /**
     * The last raw balance string, before the comma-to-dot change. It stays null until the first
     * balance arrives, and balanceUpdated uses it to decide whether to refetch tokens.
     */
    private var savedBalance: String? = null
    /**
     * This flag and the next two start false, so deposit, withdraw and swap stay hidden until a
     * token list has been processed. submitGroupedTokens resets and recomputes all three on every
     * load.
     */
    private var hasAvailableToDepositTokens = false
    private var hasAvailableToWithdrawalTokens = false
    private var hasAvailableToSwapTokens = false
    /**
     * Built once per fragment instance from the client user id. Its tokens and balance LiveData
     * are observed forever from initObservers until destroyObservers removes the same observer
     * objects.
     */
    private val vm = UserAreaViewModel(userConfig.clientUserId)

    /**
     * Not read by the code here; tabsAnimationInProgress, just below, is the flag the pages check.
     */
    var tabsAnimation: AnimatorSet? = null
    /**
     * While true, each ViewPage's setTranslationX override moves the tab strip indicator along
     * with the front page's slide.
     */
    var tabsAnimationInProgress = false
    /**
     * Set in onPageSelected after the new page is inflated. onPageScrolled reads it to decide
     * whether the pages slide left or right.
     */
    var animatingForward = false
    var backAnimation = false
    /**
     * Filled in createView from ViewConfiguration with the scaled maximum fling velocity for this
     * display.
     */
    var maximumVelocity = 0

    /**
     * onPageSelected sets this to whether the chosen tab is the strip's first tab.
     * isSwipeBackEnabled does not read it.
     */
    var swipeBackEnabled = false

    /**
     * Open so that createView can subclass it anonymously and override setTranslationX. Inner so
     * that the override can reach viewPages, tabsAnimationInProgress and the tab strip.
     */
    open inner class ViewPage(context: Context) : FrameLayout(context) {
        /**
         * Set to a NoPredictiveLayoutManager in createView. switchToCurrentSelectedMode uses it
         * only for the scroll-to-top offset; the recyclers get their own LinearLayoutManager in
         * initPage.
         */
        var layoutManager: LinearLayoutManager? = null

        /**
         * A FrameLayout that switchToCurrentSelectedMode empties and refills with the layout for
         * selectedType on every switch.
         */
        var fragmentView: View? = null

        /**
         * Holds the tab id this page shows; onPageSelected compares it with the chosen tab id.
         * 0 selects the tokens list, 1 the user area, and any other value the NFT list.
         * selectedType starts at 0 until it is assigned.
         */
        var selectedType: Int = 0
    }

    // viewpage
    val viewPages = arrayOfNulls<ViewPage>(2)

    /**
     * -1 is not a valid index into viewPages, so it marks that no page has been selected yet.
     *
     * -1 matches neither refresh branch in onResume, so no page is refreshed until a page id is
     * stored here.
     */
    private var currentPage = -1
    /**
     * The last token response passed to submitGroupedTokens, kept whole, including disabled
     * tokens. searchTextChanged rebuilds the list from it and tokenOptionClicked passes it on.
     * While it is null, a search shows only the add-new row.
     */
    private var tokensByBlockchain: List<TokenPageTokensByBlockchainResponse>? = null

    /**
     * Rows whose slug is exactly "media_wallet" do nothing on tap. Every other token, including
     * one with a null slug, opens its TokenPageActivity.
     */
    private fun onTokenClicked(clickedToken: UserTokenResponse) {
        if (clickedToken.slug == "media_wallet"){
            return
        }

        presentFragment(
            TokenPageActivity(
                clickedToken
            )
        )
    }

    /**
     * Each NFT row opens its own details screen. The create entry points, the add image and the
     * empty-list button, both go to addNftClicked.
     */
    private fun onNftClicked(clickedNft: NftDto) = presentFragment(NftDetailsActivity(clickedNft))

    private fun addNftClicked() = presentFragment(CreateNftActivity())

    /**
     * The first lambda handles a tap on a token row. The trailing lambda is the adapter's second
     * callback and is routed to tokenOptionClicked.
     */
    private val tokenAdapter: TokenAdapter = TokenAdapter({ item ->
        onTokenClicked(item)
    }) {
        tokenOptionClicked()
    }
    val nftAdapter: NftAdapter = NftAdapter { item -> onNftClicked(item) }

    /**
     * Both observers are kept as fields so that destroyObservers can pass the very same instances
     * to removeObserver. A fresh lambda there would not match and would leave the registration in
     * place.
     */
    private val tokensObserver = Observer<TokenListResponse> { tokensLoaded(it) }
    private val balanceObserver = Observer<String> { balanceUpdated(it) }

    /**
     * Makes three checks in order. A stored register flag switches the screen straight to the
     * registration state. A user already cached as ready needs nothing more. Otherwise
     * checkWalletReady runs on ioScope with the user id and this fragment.
     */
    private fun checkIsWalletReadyToUse() {
        val clientUserId = userConfig.clientUserId

        // Read before the ready cache, so the stored flag wins even for a user who is cached as
        // ready.
        if (LocalStorage.takeBool("tonWalletEnableRegisterState")) {
            setRegisterState()
            return
        }

        // The == true comparison makes a missing map entry (null) count as not ready, so that user
        // goes on to the background check.
        if (CurrentUserHelper.walletReadyUsers[clientUserId] == true) {
            return
        }

        // Runs on ioScope, so the main thread is not held while checkWalletReady works.
        ioScope.launch {
            checkWalletReady(clientUserId, this@UserAreaActivity)
        }
    }

    /**
     * Internal, so module-level helpers that receive this fragment can call it. The early return
     * keeps an NFT response from bringing the list back over the notice views once the screen is
     * in the registration or server-down state.
     */
    internal fun applyNftPageState(isNftListEmpty: Boolean) {
        if (screenState !is DefaultState) {
            return
        }

        // With an empty NFT list, the list and add button are hidden and the empty placeholder is
        // shown instead. With NFTs, the reverse happens.
        addNftImage?.visibility = if (isNftListEmpty) View.GONE else View.VISIBLE
        nftRecycler?.visibility = if (isNftListEmpty) View.GONE else View.VISIBLE
        nftListEmptyImage?.visibility = if (isNftListEmpty) View.VISIBLE else View.GONE
        nftListEmptyTitle?.visibility = if (isNftListEmpty) View.VISIBLE else View.GONE
        nftListEmptyText?.visibility = if (isNftListEmpty) View.VISIBLE else View.GONE
        nftListEmptyCreateButton?.visibility = if (isNftListEmpty) View.VISIBLE else View.GONE
    }

    /**
     * Safe to call more than once: a second call while already in RegisterState returns at once
     * and does not run initPage again. In the server-down path, tokensLoaded sets
     * ServerIsDownState first. This method then keeps that state, hides the widgets and writes
     * register texts, and setServerDownState afterwards overwrites the main page's texts.
     */
    internal fun setRegisterState() {
        if (screenState is RegisterState) {
            return
        }
        // ServerIsDownState is left as it is, so initPage below writes the server-down texts, not
        // the register ones, into the token and NFT notices.
        if (screenState !is ServerIsDownState) {
            screenState = RegisterState
        }
        // Acts only on fields already bound. Widgets of a tab inflated later are hidden by the
        // non-default branch of switchToCurrentSelectedMode instead.
        depositImage?.visibility = GONE
        swapImage?.visibility = GONE
        withdrawImage?.visibility = GONE
        sendImage?.visibility = GONE
        depositText?.visibility = GONE
        swapText?.visibility = GONE
        withdrawText?.visibility = GONE
        sendText?.visibility = GONE
        gamesText?.visibility = GONE
        partnersText?.visibility = GONE
        newsText?.visibility = GONE
        mediaText?.visibility = GONE
        acquaintanceText?.visibility = GONE
        storeText?.visibility = GONE
        adsText?.visibility = GONE
        newsSoonText?.visibility = GONE
        mediaSoonText?.visibility = GONE
        acquaintanceSoonText?.visibility = GONE
        storeSoonText?.visibility = GONE
        adsSoonText?.visibility = GONE
        gamesBackgroundImage?.visibility = GONE
        partnersBackgroundImage?.visibility = GONE
        newsBackgroundImage?.visibility = GONE
        mediaBackgroundImage?.visibility = GONE
        acquaintanceBackgroundImage?.visibility = GONE
        storeBackgroundImage?.visibility = GONE
        adsBackgroundImage?.visibility = GONE
        gamesIconImage?.visibility = GONE
        partnersIconImage?.visibility = GONE
        newsIconImage?.visibility = GONE
        mediaIconImage?.visibility = GONE
        acquaintanceIconImage?.visibility = GONE
        storeIconImage?.visibility = GONE
        adsIconImage?.visibility = GONE
        tokenListDepositImage?.visibility = GONE
        tokenListSwapImage?.visibility = GONE
        tokenListWithdrawImage?.visibility = GONE
        tokenListSendImage?.visibility = GONE
        tokenListDepositText?.visibility = GONE
        tokenListSwapText?.visibility = GONE
        tokenListWithdrawText?.visibility = GONE
        tokenListSendText?.visibility = GONE
        tokensListRecycler?.visibility = GONE
        tokensListShimmer?.visibility = GONE
        nftListTestNetTitle?.visibility = GONE
        nftListEmptyImage?.visibility = GONE
        nftListEmptyTitle?.visibility = GONE
        nftListEmptyText?.visibility = GONE
        nftListEmptyCreateButton?.visibility = GONE
        addNftImage?.visibility = GONE
        nftRecycler?.visibility = GONE
        // The notice views of all three pages are shown, even for tabs whose fields are still
        // null; those ?. calls do nothing.
        registerImage?.visibility = VISIBLE
        registerTitleText?.visibility = VISIBLE
        registerText?.visibility = VISIBLE
        registerSupportText?.visibility = VISIBLE
        tokenListRegisterImage?.visibility = VISIBLE
        tokenListRegisterTitleText?.visibility = VISIBLE
        tokenListRegisterText?.visibility = VISIBLE
        tokenListRegisterSupportText?.visibility = VISIBLE
        nftListRegisterImage?.visibility = VISIBLE
        nftListRegisterTitleText?.visibility = VISIBLE
        nftListRegisterText?.visibility = VISIBLE
        nftListRegisterSupportText?.visibility = VISIBLE
        // Only the main page's notice gets its texts and Support action here; the other two pages
        // get theirs from initPage.
        registerTitleText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        registerText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        registerTitleText?.text = LocaleController.getString(
            "TonRegisterRequiredTitle",
            R.string.TonRegisterRequiredTitle
        )
        registerText?.text = LocaleController.getString(
            "TonRegisterRequiredText",
            R.string.TonRegisterRequiredText
        )
        registerSupportText?.text = LocaleController.getString(
            "TonRegisterRequiredSupport",
            R.string.TonRegisterRequiredSupport
        )
        // The Support button opens the issue report dialog, not a link.
        registerSupportText?.setOnClickListener {
            showIssueReportForm()
        }
        // Picks the night or day rounded background so the button matches the current theme. The
        // same choice is repeated in setServerDownState and in each branch of initPage.
        val buttonResource =
            if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night else R.drawable.round_corner_ton_button_background
        registerSupportText?.setBackgroundResource(buttonResource)
        // The token and NFT pages get their notice texts and Support action in initPage, so the
        // page on screen is set up again for the new state.
        initPage(currentPage)
    }

    //region Init
    private fun initActionBar() {
        // Sets up the action bar once per createView: back icon, title, tablet status-bar
        // handling, room for the tab strip and the click routing.
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setTitle(
            LocaleController.getString(
                "TonTitleUserArea",
                R.string.TonTitleUserArea
            )
        )

        // On tablets the bar does not reserve space for the status bar.
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false)
        }
        // 44 dp of extra height matches the 44-high tab strip that createView docks at the bottom
        // of the bar.
        actionBar.setExtraHeight(AndroidUtilities.dp(44f))
        actionBar.setAllowOverlayTitle(false)
        // The base fragment will not add the bar to a container. createView adds it to its own
        // container after the pages, so the bar is drawn above them.
        actionBar.setAddToContainer(false)
        actionBar.setClipContent(true)

        // These ids must match the ones given to addItem and addSubItem in both menu builders. An
        // id not listed here, such as 0 for the search item or 10 for the overflow item, falls to
        // the else branch and opens InProgressActivity if it is delivered here.
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                when (id) {
                    -1 -> this@UserAreaActivity.finishFragment()
                    11 -> this@UserAreaActivity.presentFragment(TransactionHistoryActivity())
                    1 -> this@UserAreaActivity.presentFragment(
                        CheckCodeActivity(CheckCodeRoutes.SECRET_KEY)
                    )

                    2 -> this@UserAreaActivity.presentFragment(SelectFiatTypeActivity())
                    4 -> this@UserAreaActivity.onSupportOptionClicked()
                    5 -> this@UserAreaActivity.onCommunityOptionClicked()
                    8 -> this@UserAreaActivity.showIssueReportForm()
                    9 -> this@UserAreaActivity.presentFragment(TeegraSettingsActivity())
                    else -> this@UserAreaActivity.presentFragment(InProgressActivity())
                }
            }
        })

        // The menu object is created once. Later page switches only clear and refill it through
        // the two builders.
        menu = actionBar.createMenu()
        createDefaultMenu()
    }

    /**
     * Rebuilds the menu used by the main and NFT tabs: the notification item (11) and the overflow
     * item (10) with sub-items 1, 2, 4, 5 and 8, plus 9 when test mode is available. The guard
     * skips the rebuild if initActionBar has not yet created the menu.
     */
    private fun createDefaultMenu() {
        if (menu == null) {
            return
        }
        // Clearing first keeps repeated page switches from stacking duplicate items.
        menu?.clearItems()

        notificationItem =
            menu?.addItem(11, R.drawable.ic_ton_menu_item_notification)

        // Kept in otherItem so the search listener of the tokens menu can hide it while searching.
        otherItem = menu?.addItem(10, R.drawable.ic_ab_other)

        otherItem?.let { item ->
            item.contentDescription =
                LocaleController.getString(
                    "AccDescrMoreOptions",
                    R.string.AccDescrMoreOptions
                )

            item.addSubItem(
                1,
                R.drawable.ic_ton_menu_key,
                LocaleController.getString("TonTitleSecretKey", R.string.TonTitleSecretKey)
            )
            item.addSubItem(
                2,
                R.drawable.ic_ton_menu_fiat_currency,
                LocaleController.getString(
                    "TonMenuOptionFiatCurrency",
                    R.string.TonMenuOptionFiatCurrency
                )
            )
            item.addSubItem(
                4,
                R.drawable.ic_ton_menu_support,
                LocaleController.getString("TonMenuOptionSupport", R.string.TonMenuOptionSupport)
            )
            item.addSubItem(
                5,
                R.drawable.ic_ton_menu_community,
                LocaleController.getString(
                    "TonMenuOptionCommunity",
                    R.string.TonMenuOptionCommunity
                )
            )
            item.addSubItem(
                8,
                R.drawable.ic_ton_menu_info,
                LocaleController.getString(
                    "TonMenuOptionReportIssue",
                    R.string.TonMenuOptionReportIssue
                )
            )

            // Only with test mode available is there a way into TeegraSettingsActivity (id 9) from
            // this menu.
            if (TestModeInteractor.isTestModeAvailable()) {
                item.addSubItem(
                    9,
                    R.drawable.ic_ton_user_settings_day,
                    "Настройки"
                )
            }
        }
    }

    /**
     * Builds the tokens-tab menu: a search field (id 0) first, then the same notification and
     * overflow items as createDefaultMenu. Any change to those items has to be made in both
     * builders and matched in the click handler.
     */
    private fun createTokensPageMenu() {
        if (menu == null) {
            return
        }
        menu?.clearItems()

        // The search item filters through searchTextChanged. While the field is open, the
        // notification and overflow items are hidden.
        val searchButton = menu
            ?.addItem(0, R.drawable.ic_ab_search)
            ?.setIsSearchField(true)
            ?.setActionBarMenuItemSearchListener(object :
                ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                // Closing the search restores both items and refilters with an empty query, which
                // shows every enabled token again.
                override fun onSearchCollapse() {
                    notificationItem?.visibility = View.VISIBLE
                    otherItem?.visibility = View.VISIBLE
                    searchTextChanged("")
                }

                override fun onSearchExpand() {
                    notificationItem?.visibility = View.GONE
                    otherItem?.visibility = View.GONE
                }

                // Refilters on every text change, so the list follows the field as the user types.
                override fun onTextChanged(editText: EditText) {
                    searchTextChanged(editText.text.toString())
                }
            })
        // The hint comes from the same localized "Search" string resource as elsewhere.
        searchButton?.setSearchFieldHint(LocaleController.getString("Search", R.string.Search))

        // Reassigned here because clearItems removed the earlier item. The search listener uses
        // these fields, so they must refer to this menu's items.
        notificationItem =
            menu?.addItem(11, R.drawable.ic_ton_menu_item_notification)

        otherItem = menu?.addItem(10, R.drawable.ic_ab_other)

        otherItem?.let { item ->
            item.contentDescription =
                LocaleController.getString(
                    "AccDescrMoreOptions",
                    R.string.AccDescrMoreOptions
                )

            item.addSubItem(
                1,
                R.drawable.ic_ton_menu_key,
                LocaleController.getString("TonTitleSecretKey", R.string.TonTitleSecretKey)
            )
            item.addSubItem(
                2,
                R.drawable.ic_ton_menu_fiat_currency,
                LocaleController.getString(
                    "TonMenuOptionFiatCurrency",
                    R.string.TonMenuOptionFiatCurrency
                )
            )
            item.addSubItem(
                4,
                R.drawable.ic_ton_menu_support,
                LocaleController.getString("TonMenuOptionSupport", R.string.TonMenuOptionSupport)
            )
            item.addSubItem(
                5,
                R.drawable.ic_ton_menu_community,
                LocaleController.getString(
                    "TonMenuOptionCommunity",
                    R.string.TonMenuOptionCommunity
                )
            )
            item.addSubItem(
                8,
                R.drawable.ic_ton_menu_info,
                LocaleController.getString(
                    "TonMenuOptionReportIssue",
                    R.string.TonMenuOptionReportIssue
                )
            )

            if (TestModeInteractor.isTestModeAvailable()) {
                item.addSubItem(
                    9,
                    R.drawable.ic_ton_user_settings_day,
                    "Настройки"
                )
            }
        }
    }
    //endregion

    //region Theme descriptions
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        // Gives the theme engine the views and drawables to recolor: the fragment background, four
        // action-bar colors and four tab-strip colors. Widgets inside the inflated pages are not
        // listed and keep the colors set in initPage until they are set again.
        val themeDescriptions = ArrayList<ThemeDescription>()

        // With flags 0, the theme's gray window background is applied as the fragment view's
        // background.
        themeDescriptions.add(
            ThemeDescription(
                fragmentView,
                0,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundGray
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefault
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_TITLECOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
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

        // The active and inactive text colors both target the tab TextViews with FLAG_CHECKTAG, so
        // each TextView takes the color whose key matches its tag.
        themeDescriptions.add(
            ThemeDescription(
                scrollSlidingTextTabStrip?.tabsContainer,
                ThemeDescription.FLAG_TEXTCOLOR or ThemeDescription.FLAG_CHECKTAG,
                arrayOf(TextView::class.java),
                null,
                null,
                null,
                Theme.key_actionBarTabActiveText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                scrollSlidingTextTabStrip?.tabsContainer,
                ThemeDescription.FLAG_TEXTCOLOR or ThemeDescription.FLAG_CHECKTAG,
                arrayOf(TextView::class.java),
                null,
                null,
                null,
                Theme.key_actionBarTabUnactiveText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                scrollSlidingTextTabStrip?.tabsContainer,
                ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                arrayOf(TextView::class.java),
                null,
                null,
                null,
                Theme.key_actionBarTabLine
            )
        )
        // The view is null and the tab strip's selector drawable is passed in the drawables array,
        // so the theme engine recolors the drawable itself.
        themeDescriptions.add(
            ThemeDescription(
                null,
                0,
                null,
                null,
                arrayOf<Drawable?>(scrollSlidingTextTabStrip?.selectorDrawable),
                null,
                Theme.key_actionBarTabSelector
            )
        )

        return themeDescriptions
    }
    //endregion

    override fun isSwipeBackEnabled(event: MotionEvent?): Boolean = false

    /**
     * Reapplies the current state's visibility every time the fragment returns to the front, for
     * example after a screen opened from here is closed, because those screens can run while the
     * flags or the state change.
     */
    override fun onResume() {
        super.onResume()

        if (screenState is DefaultState) {
            // In DefaultState, send is hidden on both pages whatever the token data says. Deposit,
            // withdraw and swap follow the three availability flags.
            sendImage?.setVisibility(View.GONE)
            sendText?.setVisibility(View.GONE)
            tokenListSendText?.setVisibility(View.GONE)
            tokenListSendImage?.setVisibility(View.GONE)

            depositText?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)
            depositImage?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)
            tokenListDepositImage?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)
            tokenListDepositText?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)

            withdrawText?.setVisibility(if (hasAvailableToWithdrawalTokens) View.VISIBLE else View.GONE)
            withdrawImage?.setVisibility(if (hasAvailableToWithdrawalTokens) View.VISIBLE else View.GONE)
            tokenListWithdrawImage?.setVisibility(if (hasAvailableToWithdrawalTokens) View.VISIBLE else View.GONE)
            tokenListWithdrawText?.setVisibility(if (hasAvailableToWithdrawalTokens) View.VISIBLE else View.GONE)

            swapText?.setVisibility(if (hasAvailableToSwapTokens) View.VISIBLE else View.GONE)
            swapImage?.setVisibility(if (hasAvailableToSwapTokens) View.VISIBLE else View.GONE)
            tokenListSwapImage?.setVisibility(if (hasAvailableToSwapTokens) View.VISIBLE else View.GONE)
            tokenListSwapText?.setVisibility(if (hasAvailableToSwapTokens) View.VISIBLE else View.GONE)
            when (currentPage) {
                1 -> {
                    // refresh only the currently selected page
                    checkWallet()
                }
                2 -> {
                    // refresh only the currently selected page
                    checkNfts()
                }
            }
        } else if (screenState is RegisterState) {
            registerImage?.setVisibility(View.VISIBLE)
            registerTitleText?.setVisibility(View.VISIBLE)
            registerText?.setVisibility(View.VISIBLE)
            registerSupportText?.setVisibility(View.VISIBLE)

            tokenListRegisterImage?.setVisibility(View.VISIBLE)
            tokenListRegisterTitleText?.setVisibility(View.VISIBLE)
            tokenListRegisterText?.setVisibility(View.VISIBLE)
            tokenListRegisterSupportText?.setVisibility(View.VISIBLE)

            nftListRegisterImage?.setVisibility(View.VISIBLE)
            nftListRegisterTitleText?.setVisibility(View.VISIBLE)
            nftListRegisterText?.setVisibility(View.VISIBLE)
            nftListRegisterSupportText?.setVisibility(View.VISIBLE)
        } else if (screenState is ServerIsDownState) {
            registerImage?.setVisibility(View.VISIBLE)
            registerTitleText?.setVisibility(View.VISIBLE)
            registerText?.setVisibility(View.VISIBLE)
            registerSupportText?.setVisibility(View.VISIBLE)

            tokenListRegisterImage?.setVisibility(View.VISIBLE)
            tokenListRegisterTitleText?.setVisibility(View.VISIBLE)
            tokenListRegisterText?.setVisibility(View.VISIBLE)
            tokenListRegisterSupportText?.setVisibility(View.VISIBLE)

            nftListRegisterImage?.setVisibility(View.VISIBLE)
            nftListRegisterTitleText?.setVisibility(View.VISIBLE)
            nftListRegisterText?.setVisibility(View.VISIBLE)
            nftListRegisterSupportText?.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Runs on the main thread from tokensObserver. It first ends the loading state, so the shimmer
     * goes away for every response type. Any response other than TokenList or TokenListEmpty does
     * nothing more.
     */
    private fun tokensLoaded(tokens: TokenListResponse) {
        setTokenPageLoadingState(false)

        if (tokens is TokenList) {
            submitGroupedTokens(tokens.tokens)
        } else if (tokens is TokenListEmpty) {
            // The order matters. Setting ServerIsDownState first stops setRegisterState from
            // recording RegisterState, and setServerDownState runs last so its texts replace the
            // register texts on the main page.
            screenState = ServerIsDownState
            setRegisterState()
            setServerDownState()
        }
    }

    /**
     * Writes the server-down title, text, Support label, background and click action into the main
     * page's notice views only. The token and NFT notices get the same content from initPage.
     */
    private fun setServerDownState() {
        registerTitleText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        registerText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))

        registerTitleText?.setText(
            LocaleController.getString(
                "TonServerIsDownTitle", R.string.TonServerIsDownTitle
            )
        )
        registerText?.setText(
            LocaleController.getString(
                "TonServerIsDownText", R.string.TonServerIsDownText
            )
        )
        registerSupportText?.setText(
            LocaleController.getString(
                "TonRegisterRequiredSupport", R.string.TonRegisterRequiredSupport
            )
        )

        val resId = if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
        else R.drawable.round_corner_ton_button_background

        registerSupportText?.setBackgroundResource(resId)

        registerSupportText?.setOnClickListener {
            showIssueReportForm()
        }
    }

    /**
     * The order of steps matters. The action bar and tab strip are set up first. Both ViewPages
     * are built before the action bar is added, so the bar sits on top. updateTabs picks the
     * starting tab before the first inflate, and the wallet check runs once fields are bound, so
     * setRegisterState can reach them.
     */
    override fun createView(context: Context): View {
        initActionBar()

        scrollSlidingTextTabStrip = ScrollSlidingTextTabStrip(context)

        scrollSlidingTextTabStrip!!.setUseSameWidth(true)

        // The strip fills the bar's width, is 44 high and is docked bottom-left, in the space set
        // aside by setExtraHeight.
        actionBar.addView(scrollSlidingTextTabStrip, LayoutHelper.createFrame(-1, 44, Gravity.LEFT or Gravity.BOTTOM))

        // onPageSelected prepares the incoming page in slot 1, and onPageScrolled slides both
        // slots, swapping them when the slide ends.
        scrollSlidingTextTabStrip!!.setDelegate(object : ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate {
            override fun onPageSelected(id: Int, forward: Boolean) {
                // Choosing the tab that is already in front does nothing, so the page is not
                // re-inflated.
                if (viewPages[0] != null && viewPages[0]!!.selectedType == id) {
                    return
                }
                swipeBackEnabled = id == scrollSlidingTextTabStrip!!.firstTabId
                if (viewPages[1] != null) {
                    viewPages[1]!!.selectedType = id
                }
                // The incoming page is shown and inflated before any scroll progress arrives, so
                // it already has content while it slides in.
                viewPages[1]?.visibility = View.VISIBLE
                switchToCurrentSelectedMode(true)
                animatingForward = forward
            }

            override fun onPageScrolled(progress: Float) {
                // After the final callback has swapped the slots, slot 1 is gone. A repeated
                // progress of 1 therefore returns here and does not swap the slots back.
                if (progress == 1f && viewPages[1]!!.visibility != View.VISIBLE) {
                    return
                }
                // Both offsets use the front page's width. Example with a width of 1080 and
                // progress 0.25 going forward: the front page moves to −270 and the incoming page
                // to 1080 − 270 = 810. Going backward: the front page moves to 270 and the
                // incoming page to 270 − 1080 = −810.
                if (animatingForward) {
                    if (viewPages[0] != null) {
                        viewPages[0]!!.translationX = -progress * viewPages[0]!!.measuredWidth
                    }
                    if (viewPages[1] != null) {
                        viewPages[1]!!.translationX =
                            (viewPages[0]!!.measuredWidth - viewPages[0]!!.measuredWidth * progress).toFloat()
                    }
                } else {
                    if (viewPages[0] != null) {
                        viewPages[0]!!.translationX = viewPages[0]!!.measuredWidth * progress
                    }
                    if (viewPages[1] != null) {
                        viewPages[1]!!.translationX = (viewPages[0]!!.measuredWidth * progress - viewPages[0]!!.measuredWidth)
                    }
                }
                // At full progress the incoming page becomes slot 0 and the old page is hidden in
                // slot 1, ready to take the next tab.
                if (progress == 1f) {
                    val tempPage = viewPages[0]
                    viewPages[0] = viewPages[1]
                    viewPages[1] = tempPage
                    viewPages[1]!!.visibility = View.GONE
                }
            }
        })

        val configuration = ViewConfiguration.get(context)
        // Scaled to the display density by ViewConfiguration.
        maximumVelocity = configuration.getScaledMaximumFlingVelocity()

        // The container gets this fragment and is the fragment's root view. Both pages and the
        // action bar go inside it.
        val container = SwipeablePagesLayout(context, this@UserAreaActivity)
        fragmentView = container
        // Without this, a ViewGroup skips its own onDraw.
        container.setWillNotDraw(false)

        for (a in viewPages.indices) {
            // While tabsAnimationInProgress is true, the front page's offset moves the tab
            // indicator. Example: a translationX of −540 on a page 1080 wide gives a progress of
            // 540 / 1080 = 0.5 toward the tab held in slot 1.
            viewPages[a] = object : ViewPage(context) {
                override fun setTranslationX(translationX: Float) {
                    super.setTranslationX(translationX)
                    if (tabsAnimationInProgress && viewPages[0] === this) {
                        val scrollProgress = abs(viewPages[0]!!.translationX) / viewPages[0]!!.measuredWidth
                        scrollSlidingTextTabStrip!!.selectTabWithId(viewPages[1]!!.selectedType, scrollProgress)
                    }
                }
            }
            container.addView(viewPages[a]!!, LayoutHelper.createFrame(-1, -1f))
            // Each page gets its own layout manager, used only by the scroll-to-top step in
            // switchToCurrentSelectedMode.
            viewPages[a]!!.layoutManager = NoPredictiveLayoutManager(context)
            viewPages[a]!!.fragmentView = FrameLayout(context)
            viewPages[a]!!.addView(
                viewPages[a]!!.fragmentView, LayoutHelper.createFrame(-1, -1f)
            )
            // Only slot 0 starts visible. Slot 1 is shown by onPageSelected when a tab is chosen.
            if (a != 0) {
                viewPages[a]!!.visibility = View.GONE
            }
        }

        // Added last so it stays above both pages in z-order, which is why
        // setAddToContainer(false) was set.
        container.addView(actionBar, LayoutHelper.createFrame(-1, -2f))

        // updateTabs must run first: it copies the strip's current tab id into slot 0's
        // selectedType, and the non-animated switch then inflates that tab.
        updateTabs()
        switchToCurrentSelectedMode(false)

        // Runs after the first page is bound, so a stored register flag can hide and relabel the
        // widgets right away.
        checkIsWalletReadyToUse()

        FirebaseAnalyticsController.logSingleTimeEvent("UserVisitedUserArea_SingleTime")

        return fragmentView
    }

    /**
     * Observers are attached before the view exists. LiveData's observeForever delivers any value
     * it already holds at once, so tokensLoaded or balanceUpdated may run while the widget fields
     * are still null; their ?. calls then do nothing, but the data fields are still updated.
     */
    override fun onFragmentCreate(): Boolean {
        initObservers()
        return super.onFragmentCreate()
    }

    /**
     * observeForever is not tied to a lifecycle, so without this removal the view model would keep
     * calling this fragment after it is destroyed.
     */
    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }

    /**
     * Uses slot 1 when called during a tab change (animated) and slot 0 at start-up. It inflates
     * that page's layout, binds the fields for its tab and calls initPage. It then applies the
     * current state's visibility and finally records the tab in currentPage.
     */
    internal fun switchToCurrentSelectedMode(animated: Boolean) {
        // The !! relies on createView having filled both slots before the first call.
        val page = viewPages[if (animated) 1 else 0]!!
        val id = when (page.selectedType) {
            0 -> R.layout.f_tokens_list
            1 -> R.layout.f_user_area
            else -> R.layout.f_nft_list
        }
        // The layout is inflated with attachToRoot false and added by hand after removeAllViews.
        // This drops the previous tab's views from this container, so each page holds one layout
        // at a time.
        if (viewPages[if (animated) 1 else 0] != null && (viewPages[if (animated) 1 else 0]?.fragmentView != null)) {
            val inflatedView = LayoutInflater.from(viewPages[if (animated) 1 else 0]?.fragmentView!!.context)
                .inflate(id, viewPages[if (animated) 1 else 0]?.fragmentView!! as FrameLayout, false)
            (viewPages[if (animated) 1 else 0]?.fragmentView!! as FrameLayout).let {
                it.removeAllViews()
                it.addView(inflatedView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT.toFloat()))
            }
        }

        // Views are looked up from the fragment's root view, not from the page, so a search can
        // reach either container. The three layouts use different id prefixes, so each lookup
        // finds the view of the layout just inflated. Fields of the other tabs keep their earlier
        // bindings.
        when (page.selectedType) {
            2 -> {
                nftListRegisterImage = fragmentView?.findViewById(R.id.nftListImageRegister)
                nftListRegisterTitleText = fragmentView?.findViewById(R.id.nftListTextRegisterTitle)
                nftListRegisterText = fragmentView?.findViewById(R.id.nftListTextRegister)
                nftListRegisterSupportText = fragmentView?.findViewById(R.id.nftListTextRegisterSupport)
                nftListTestNetTitle = fragmentView?.findViewById(R.id.nftListEmptyTextTestNet)
                nftListEmptyImage = fragmentView?.findViewById(R.id.nftListImageNftEmpty)
                nftListEmptyTitle = fragmentView?.findViewById(R.id.nftListEmptyTextTitle)
                nftListEmptyText = fragmentView?.findViewById(R.id.nftListEmptyText)
                nftListEmptyCreateButton = fragmentView?.findViewById(R.id.nftListEmptyCreateText)
                addNftImage = fragmentView?.findViewById(R.id.nftListImageAdd)
                nftRecycler = fragmentView?.findViewById(R.id.nftListRecycler)

            }

            1 -> {
                registerImage = fragmentView?.findViewById(R.id.userAreaImageRegister)
                registerTitleText = fragmentView?.findViewById(R.id.userAreaTextRegisterTitle)
                registerText = fragmentView?.findViewById(R.id.userAreaTextRegister)
                registerSupportText = fragmentView?.findViewById(R.id.userAreaTextRegisterSupport)
                mainPageBalanceView = fragmentView?.findViewById(R.id.userAreaBalanceView)
                depositImage = fragmentView?.findViewById(R.id.userAreaImageDeposit)
                swapImage = fragmentView?.findViewById(R.id.userAreaImageSwap)
                withdrawImage = fragmentView?.findViewById(R.id.userAreaImageWithdraw)
                sendImage = fragmentView?.findViewById(R.id.userAreaImageSend)
                depositText = fragmentView?.findViewById(R.id.userAreaTextDeposit)
                swapText = fragmentView?.findViewById(R.id.userAreaTextSwap)
                withdrawText = fragmentView?.findViewById(R.id.userAreaTextWithdraw)
                sendText = fragmentView?.findViewById(R.id.userAreaTextSend)
                gamesText = fragmentView?.findViewById(R.id.userAreaTextGames)
                partnersText = fragmentView?.findViewById(R.id.userAreaTextPartners)
                newsText = fragmentView?.findViewById(R.id.userAreaTextNews)
                mediaText = fragmentView?.findViewById(R.id.userAreaTextMedia)
                acquaintanceText = fragmentView?.findViewById(R.id.userAreaTextAcquaintance)
                storeText = fragmentView?.findViewById(R.id.userAreaTextStore)
                adsText = fragmentView?.findViewById(R.id.userAreaTextAds)
                newsSoonText = fragmentView?.findViewById(R.id.userAreaTextNewsSoon)
                mediaSoonText = fragmentView?.findViewById(R.id.userAreaTextMediaSoon)
                acquaintanceSoonText = fragmentView?.findViewById(R.id.userAreaTextAcquaintanceSoon)
                storeSoonText = fragmentView?.findViewById(R.id.userAreaTextStoreSoon)
                adsSoonText = fragmentView?.findViewById(R.id.userAreaTextAdsSoon)
                gamesBackgroundImage = fragmentView?.findViewById(R.id.userAreaImageGames)
                partnersBackgroundImage = fragmentView?.findViewById(R.id.userAreaImagePartners)
                newsBackgroundImage = fragmentView?.findViewById(R.id.userAreaImageNews)
                mediaBackgroundImage = fragmentView?.findViewById(R.id.userAreaImageMedia)
                acquaintanceBackgroundImage = fragmentView?.findViewById(R.id.userAreaImageAcquaintance)
                storeBackgroundImage = fragmentView?.findViewById(R.id.userAreaImageStore)
                adsBackgroundImage = fragmentView?.findViewById(R.id.userAreaImageAds)
                gamesIconImage = fragmentView?.findViewById(R.id.userAreaImageGamesIcon)
                partnersIconImage = fragmentView?.findViewById(R.id.userAreaImagePartnersIcon)
                newsIconImage = fragmentView?.findViewById(R.id.userAreaImageNewsIcon)
                mediaIconImage = fragmentView?.findViewById(R.id.userAreaImageMediaIcon)
                acquaintanceIconImage = fragmentView?.findViewById(R.id.userAreaImageAcquaintanceIcon)
                storeIconImage = fragmentView?.findViewById(R.id.userAreaImageStoreIcon)
                adsIconImage = fragmentView?.findViewById(R.id.userAreaImageGamesAds)

            }

            0 -> {
                tokenListRegisterImage = fragmentView?.findViewById(R.id.tokenListImageRegister)
                tokenListRegisterTitleText = fragmentView?.findViewById(R.id.tokenListTextRegisterTitle)
                tokenListRegisterText = fragmentView?.findViewById(R.id.tokenListTextRegister)
                tokenListRegisterSupportText = fragmentView?.findViewById(R.id.tokenListTextRegisterSupport)
                tokenListBalanceView = fragmentView?.findViewById(R.id.tokenListBalanceView)
                tokenListDepositImage = fragmentView?.findViewById(R.id.tokenListImageDeposit)
                tokenListSwapImage = fragmentView?.findViewById(R.id.tokenListImageSwap)
                tokenListWithdrawImage = fragmentView?.findViewById(R.id.tokenListImageWithdraw)
                tokenListSendImage = fragmentView?.findViewById(R.id.tokenListImageSend)
                tokenListDepositText = fragmentView?.findViewById(R.id.tokenListTextDeposit)
                tokenListSwapText = fragmentView?.findViewById(R.id.tokenListTextSwap)
                tokenListWithdrawText = fragmentView?.findViewById(R.id.tokenListTextWithdraw)
                tokenListSendText = fragmentView?.findViewById(R.id.tokenListTextSend)
                tokensListRecycler = fragmentView?.findViewById(R.id.tokenListRecycler)
                tokensListShimmer = fragmentView?.findViewById(R.id.tokenListRecyclerShimmer)
            }
        }
        // Runs before the state block below, so listeners and texts are in place before visibility
        // is decided. It reads screenState directly, not currentPage.
        initPage(page.selectedType)

        // The DefaultState branch repeats the flag logic of onResume, so a newly inflated tab
        // matches the availability of the last token load.
        when (screenState) {
            DefaultState -> {
                if (hasAvailableToDepositTokens) {
                    sendImage?.visibility = View.GONE
                    sendText?.visibility = View.GONE
                    tokenListSendText?.visibility = View.GONE
                    tokenListSendImage?.visibility = View.GONE
                    depositText?.visibility = View.VISIBLE
                    depositImage?.visibility = View.VISIBLE
                    tokenListDepositImage?.visibility = View.VISIBLE
                    tokenListDepositText?.visibility = View.VISIBLE
                } else {
                    sendImage?.visibility = View.GONE
                    sendText?.visibility = View.GONE
                    tokenListSendText?.visibility = View.GONE
                    tokenListSendImage?.visibility = View.GONE
                    depositText?.visibility = View.GONE
                    depositImage?.visibility = View.GONE
                    tokenListDepositImage?.visibility = View.GONE
                    tokenListDepositText?.visibility = View.GONE
                }
                if (hasAvailableToWithdrawalTokens) {
                    withdrawText?.visibility = View.VISIBLE
                    withdrawImage?.visibility = View.VISIBLE
                    tokenListWithdrawImage?.visibility = View.VISIBLE
                    tokenListWithdrawText?.visibility = View.VISIBLE
                } else {
                    withdrawText?.visibility = View.GONE
                    withdrawImage?.visibility = View.GONE
                    tokenListWithdrawImage?.visibility = View.GONE
                    tokenListWithdrawText?.visibility = View.GONE
                }
                if (hasAvailableToSwapTokens) {
                    swapText?.visibility = View.VISIBLE
                    swapImage?.visibility = View.VISIBLE
                    tokenListSwapImage?.visibility = View.VISIBLE
                    tokenListSwapText?.visibility = View.VISIBLE
                } else {
                    swapText?.visibility = View.GONE
                    swapImage?.visibility = View.GONE
                    tokenListSwapImage?.visibility = View.GONE
                    tokenListSwapText?.visibility = View.GONE
                }
            }

            else -> {
                depositImage?.visibility = View.GONE
                swapImage?.visibility = View.GONE
                withdrawImage?.visibility = View.GONE
                sendImage?.visibility = View.GONE
                depositText?.visibility = View.GONE
                swapText?.visibility = View.GONE
                withdrawText?.visibility = View.GONE
                sendText?.visibility = View.GONE
                gamesText?.visibility = View.GONE
                partnersText?.visibility = View.GONE
                newsText?.visibility = View.GONE
                mediaText?.visibility = View.GONE
                acquaintanceText?.visibility = View.GONE
                adsText?.visibility = View.GONE
                storeText?.visibility = View.GONE
                newsSoonText?.visibility = View.GONE
                mediaSoonText?.visibility = View.GONE
                acquaintanceSoonText?.visibility = View.GONE
                storeSoonText?.visibility = View.GONE
                adsSoonText?.visibility = View.GONE
                gamesBackgroundImage?.visibility = View.GONE
                partnersBackgroundImage?.visibility = View.GONE
                newsBackgroundImage?.visibility = View.GONE
                mediaBackgroundImage?.visibility = View.GONE
                acquaintanceBackgroundImage?.visibility = View.GONE
                storeBackgroundImage?.visibility = View.GONE
                adsBackgroundImage?.visibility = View.GONE
                gamesIconImage?.visibility = View.GONE
                partnersIconImage?.visibility = View.GONE
                newsIconImage?.visibility = View.GONE
                mediaIconImage?.visibility = View.GONE
                acquaintanceIconImage?.visibility = View.GONE
                storeIconImage?.visibility = View.GONE
                adsIconImage?.visibility = View.GONE
                tokenListDepositImage?.visibility = View.GONE
                tokenListSwapImage?.visibility = View.GONE
                tokenListWithdrawImage?.visibility = View.GONE
                tokenListSendImage?.visibility = View.GONE
                tokenListDepositText?.visibility = View.GONE
                tokenListSwapText?.visibility = View.GONE
                tokenListWithdrawText?.visibility = View.GONE
                tokenListSendText?.visibility = View.GONE
                tokensListRecycler?.visibility = View.GONE
                tokensListShimmer?.visibility = View.GONE
                nftListTestNetTitle?.visibility = View.GONE
                nftListEmptyImage?.visibility = View.GONE
                nftListEmptyTitle?.visibility = View.GONE
                nftListEmptyText?.visibility = View.GONE
                nftListEmptyCreateButton?.visibility = View.GONE
                addNftImage?.visibility = View.GONE
                nftRecycler?.visibility = View.GONE
                registerImage?.visibility = View.VISIBLE
                registerTitleText?.visibility = View.VISIBLE
                registerText?.visibility = View.VISIBLE
                registerSupportText?.visibility = View.VISIBLE
                tokenListRegisterImage?.visibility = View.VISIBLE
                tokenListRegisterTitleText?.visibility = View.VISIBLE
                tokenListRegisterText?.visibility = View.VISIBLE
                tokenListRegisterSupportText?.visibility = View.VISIBLE
                nftListRegisterImage?.visibility = View.VISIBLE
                nftListRegisterTitleText?.visibility = View.VISIBLE
                nftListRegisterText?.visibility = View.VISIBLE
                nftListRegisterSupportText?.visibility = View.VISIBLE
            }
        }

        // Updated only after initPage, which received the id directly. setRegisterState and
        // onResume read this field to know which tab is in front.
        currentPage = page.selectedType

        // If the action bar has been shifted, the page's layout manager is scrolled to item 0 with
        // the shift as offset; a translationY of −88 gives an offset of −88.
        if (actionBar.translationY != 0f && page.layoutManager != null) {
            page.layoutManager?.scrollToPositionWithOffset(0, actionBar.translationY.toInt())
        }
    }

    // Pages: 0 - token list, 1 - main page, 2 - NFT list
    private fun initPage(position: Int) = when (position) {
        // The tokens tab: balance-view status and actions, the four action buttons, the recycler
        // and shimmer, the notice texts for the current state, then the token fetch.
        0 -> {
            // The status is shown only when both stored values, status and color, are present;
            // with either one missing, the balance view is left as it is.
            LocalStorage.takeString("tonWalletUserStatus")?.let { status ->
                LocalStorage.takeString("tonWalletUserStatusColor")?.let { color ->
                    tokenListBalanceView?.setStatus(status, color)
                }
            }
            tokenListBalanceView?.getLayout?.setOnClickListener {
                getClicked()
            }
            // Both balance-view shortcuts and the action buttons go to the same four handlers as
            // on the main page, so the token picker flows are shared by both tabs.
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

            tokenListDepositText?.also {
                it.text = LocaleController.getString(
                    "TonTitleReplenish",
                    org.telegram.messenger.R.string.TonTitleReplenish
                )
                // Each action label's tag is set to a Theme key name.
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

            // A new LinearLayoutManager is created on each call, so the recycler starts again from
            // a fresh layout manager after every tab switch.
            tokensListRecycler?.also {
                it.adapter = tokenAdapter
                it.layoutManager = LinearLayoutManager(it.context)
            }

            tokensListShimmer?.also {
                it.setViewType(202)
            }
            tokensListShimmer?.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))

            // Fades the shimmer to full opacity over 150 ms.
            tokensListShimmer?.animate()?.alpha(1f)?.setDuration(150)?.start()

            // In DefaultState the notice views keep the layout's own texts. Only the two notice
            // states write titles, texts and the Support action.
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
                    tokenListRegisterSupportText?.text = LocaleController.getString(
                        "TonRegisterRequiredSupport",
                        org.telegram.messenger.R.string.TonRegisterRequiredSupport
                    )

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

            // checkTokens shows the loading state, starts a fetch and builds the tokens menu. The
            // call after it builds the same menu again.
            checkTokens()
            createTokensPageMenu()
        }
        // The main tab: balance-view status and actions, the action buttons, the service tiles
        // with day or night art, the notice texts for the current state, then a balance refresh
        // from local storage.
        1 -> {
            LocalStorage.takeString("tonWalletUserStatus")?.let { status ->
                LocalStorage.takeString("tonWalletUserStatusColor")?.let { color ->
                    mainPageBalanceView?.setStatus(status, color)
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

            // Chosen once per call from the day or night color resource, then shared by all five
            // "soon" labels.
            val soonTextColor = when {
                isDarkTheme() -> {
                    fragmentView!!.context.resources.getColor(R.color.color_soon_text_night)
                }
                else -> {
                    fragmentView!!.context.resources.getColor(R.color.color_soon_text_day)
                }
            }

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

            // Games is disabled, and so are the news, media, acquaintance, store and ads
            // backgrounds below. Only the partners tile opens a screen.
            gamesBackgroundImage?.also {
                it.isEnabled = false

                if (isDarkTheme()) {
                    it.setImageResource(R.drawable.user_area_service_games_bg_night)
                } else {
                    it.setImageResource(R.drawable.user_area_service_games_bg)
                }
            }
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

            // Same notice handling as the tokens tab, applied to the main page's own copies of the
            // views.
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

            // Only sets the cached balance; it does not start a network request.
            checkWallet()
            createDefaultMenu()
        }
        // The NFT tab: fixed test-net label, the empty-state image and texts, the styled create
        // button, the add image, the adapter, the notice texts for the current state, then the NFT
        // fetch.
        2 -> {
            nftListTestNetTitle?.also {
                it.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
                it.text = "TESTNET Binance Smart Chain (BEP20)"
            }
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
            // Styled in code, not in the layout: a rounded 4 dp selector, one line with an end
            // ellipsis, 14 dp medium text. The later CENTER gravity replaces the CENTER_HORIZONTAL
            // set just before it.
            nftListEmptyCreateButton?.also {
                it.background = Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
                    Theme.getColor(Theme.key_featuredStickers_addButton),
                    Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
                )
                it.setLines(1)
                it.isSingleLine = true
                it.gravity = Gravity.CENTER_HORIZONTAL
                it.ellipsize = TextUtils.TruncateAt.END
                it.gravity = Gravity.CENTER
                it.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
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
            addNftImage?.setOnClickListener {
                addNftClicked()
            }

            nftRecycler?.also {
                it.adapter = nftAdapter
                it.layoutManager = LinearLayoutManager(it.context)
            }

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

            // checkNfts fetches the list in the background; the response later decides between the
            // list and the empty placeholder.
            checkNfts()
            createDefaultMenu()
        }
        else -> {}
    }

    /**
     * Rebuilds the adapter list from the stored tokensByBlockchain, keeping tokens whose name
     * contains the query, ignoring case. A blank query keeps every token, and a null name never
     * matches a non-blank query. Unlike submitGroupedTokens, it never adds the empty placeholder
     * and does not touch the action-button flags.
     */
    private fun searchTextChanged(query: String) {

        val newModels = mutableListOf<TokenAdapterModel>()
        val attachedTokens = mutableListOf<TokenAdapterModel>()
        val notAttached = mutableListOf<TokenAdapterModel>()

        tokensByBlockchain?.forEach { blockchain ->

            val tokens = blockchain.tokens
            // A blockchain with no tokens or no name is left out entirely, so no title row is made
            // for it.
            if (tokens.isNullOrEmpty()) return@forEach
            val blockchainName = blockchain.name ?: return@forEach

            val attachedTokensLocal = mutableListOf<TokenAdapterModel>()
            val notAttachedLocal = mutableListOf<TokenAdapterModel>()

            blockchain.tokens
                ?.filter {
                    // Both sides are lowercased, so the query "Bit" matches a token named
                    // "bitcoin".
                    query.isBlank() || it.name
                        ?.lowercase()
                        ?.contains(query.lowercase()) == true
                }
                ?.forEachIndexed { index, model ->

                    val isLast = index == tokens.lastIndex

                    if (model.isEnabled) {
                        if (model.isAttached) {
                            // A title row is added once per blockchain in each section, just
                            // before its first matching token, so a chain with no matches in a
                            // section gets no title there.
                            if (attachedTokensLocal.isEmpty()) {
                                attachedTokensLocal += TokenAdapterTitleModel(
                                    blockchainName = blockchainName,
                                    isAttached = true
                                )
                            }
                            attachedTokensLocal += TokenAdapterCellModel(
                                token = model,
                                isLast = isLast,
                                blockchainName = blockchainName,
                                isAttached = true
                            )
                        } else {
                            if (notAttachedLocal.isEmpty()) {
                                notAttachedLocal += TokenAdapterTitleModel(
                                    blockchainName = blockchainName,
                                    isAttached = false
                                )
                            }
                            notAttachedLocal += TokenAdapterCellModel(
                                token = model,
                                isLast = isLast,
                                blockchainName = blockchainName,
                                isAttached = false
                            )
                        }
                    }
                }

            // All attached rows across chains come before all not-attached rows, the same order
            // submitGroupedTokens uses.
            attachedTokens += attachedTokensLocal
            notAttached += notAttachedLocal
        }

        newModels += attachedTokens
        newModels += notAttached
        // The add-new row always ends the list, even when nothing matches.
        newModels += TokenAdapterAddNewModel

        tokenAdapter.submitList(newModels)
    }

    private fun initObservers() {
        // Must be paired with destroyObservers; onFragmentCreate and onFragmentDestroy make that
        // pairing.
        vm.apply {
            tokens.observeForever(tokensObserver)
            balance.observeForever(balanceObserver)
        }
    }

    private fun destroyObservers() {
        vm.apply {
            tokens.removeObserver(tokensObserver)
            balance.removeObserver(balanceObserver)
        }
    }

    /**
     * Shows the balance with commas turned into dots, so "12,50" is shown as "12.50", in both
     * balance views. It compares the raw string with the last one: the first value is only stored,
     * an equal value stops here, and a different value starts a token refetch and is then stored.
     */
    private fun balanceUpdated(savedBalance: String) {
        val displayBalance: String = savedBalance.replace(',', '.')
        mainPageBalanceView?.apply {
            setBalance(displayBalance)
            setCurrency(checkUserFiatType().toString())
        }
        tokenListBalanceView?.apply {
            setBalance(displayBalance)
            setCurrency(checkUserFiatType().toString())
        }
        // The comparison uses the raw string, so "12,50" after "12.50" counts as a change and
        // triggers a refetch.
        if (this.savedBalance == savedBalance) return
        // On the first balance (savedBalance still null) no refetch is made; initPage for the
        // tokens tab starts its own fetch.
        if (this.savedBalance != null) {
            vm.checkNetworkTokens()
        }
        this.savedBalance = savedBalance
    }

    /**
     * Builds and shows a dialog with a multi-line text field. The positive button sends the text
     * and always shows the thanks toast; a blank text is dropped by sendIssueReport without
     * telling the user.
     */
    private fun showIssueReportForm() {
        val parentLayout = FrameLayout(fragmentView.context)
        // Swallow touches so they don't pass through the dialog content
        parentLayout.setOnTouchListener { _, _ -> true }

        val childView = LayoutInflater
            .from(fragmentView.context)
            .inflate(
                R.layout.v_issue_alert,
                parentLayout,
                false
            )

        // The field is looked up by id inside the inflated layout and styled to match the current
        // theme before the dialog is built.
        val editText = childView.findViewById<EditTextBoldCursor?>(
            R.id.issueAlertEditText
        )?.apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 18f
            )
            setHintTextColor(
                Theme.getColor(Theme.key_windowBackgroundWhiteHintText)
            )
            setTextColor(
                Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
            )
            setBackgroundDrawable(
                Theme.createEditTextDrawable(context, false)
            )
            setSingleLine(false)
            // Right alignment for right-to-left locales, left otherwise.
            gravity = if (LocaleController.isRTL)
                Gravity.RIGHT
            else
                Gravity.LEFT

            inputType = (InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT)

            // The IME shows a Done action.
            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = LocaleController.getString(
                "TonHintDescribeYourIssue",
                R.string.TonHintDescribeYourIssue
            )
            setCursorColor(
                Theme.getColor(Theme.key_windowBackgroundWhiteBlackText)
            )
            setCursorSize(AndroidUtilities.dp(20f))
            setCursorWidth(1.5f)
        }

        // The dialog is built on parentActivity and shown through showDialog, so the base fragment
        // manages it.
        AlertDialog.Builder(parentActivity).apply {
            setTitle(
                LocaleController.getString(
                    "TonMenuOptionReportIssue",
                    R.string.TonMenuOptionReportIssue
                )
            )
            setPositiveButton(
                LocaleController.getString(
                    "TonActionConfirmPayment",
                    R.string.TonActionConfirmPayment
                )
            ) { _, _ ->
                sendIssueReport(editText?.text.toString())

                val infoText = LocaleController.getString(
                    "TonHintThanksForFeedback",
                    R.string.TonHintThanksForFeedback
                )
                toast(infoText)
            }
            setNegativeButton(
                LocaleController.getString(
                    "Cancel",
                    R.string.Cancel
                ),
                null
            )
            setView(childView)
        }.create().apply {
            showDialog(this)
        }
    }

    /**
     * A blank or all-whitespace text is dropped. Otherwise the request carries the text, a device
     * string, the username and the app version. With manufacturer M, model X and SDK 33 the device
     * string is "M X SDK 33". A BUILD_VERSION_STRING of "1.2" with BUILD_VERSION 45 gives "1.2
     * (45)", and a null username is sent as "".
     */
    private fun sendIssueReport(issueText: String) {
        if (issueText.isBlank())
            return
        val deviceInfo = "${Build.MANUFACTURER} ${Build.MODEL} SDK ${Build.VERSION.SDK_INT}"
        val nickName = userConfig.currentUser.username.orEmpty()
        val appVersion = BuildVars.BUILD_VERSION_STRING + " (${BuildVars.BUILD_VERSION})"
        val reportIssueModel = ReportIssueRequest(
            userMessage = issueText,
            sysInfo = deviceInfo,
            username = nickName,
            version = appVersion
        )

        // The issue is logged through CrashlyticsLog before the network call, so it is recorded
        // even if the request fails.
        CrashlyticsLog.logIssue(issueText)

        // Posted on ioScope. Only a NetworkError shows a toast, on the main thread; other failures
        // and success give no further feedback.
        ioScope.launch {
            val response = HttpClient.client.reportIssue(
                uid = userConfig.clientUserId,
                request = reportIssueModel
            )
            when (response) {
                is NetworkResponse.NetworkError -> {
                    CoroutineScope(Dispatchers.Main).launch {
                        showConnectionErrorToast(activity = this@UserAreaActivity)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Adds the three tabs with ids 0, 1 and 2 in that order, then copies the strip's current tab
     * id into slot 0. A negative id leaves slot 0's selectedType as it is, which on the first run
     * is 0, the tokens tab.
     */
    private fun updateTabs() {
        if (scrollSlidingTextTabStrip == null) return

        scrollSlidingTextTabStrip!!.addTextTab(
            0,
            LocaleController.getString("TonHintUserAreaTabTokens", R.string.TonHintUserAreaTabTokens)
        )
        scrollSlidingTextTabStrip?.addTextTab(
            1,
            LocaleController.getString("TonHintUserAreaTabMain", R.string.TonHintUserAreaTabMain)
        )
        scrollSlidingTextTabStrip?.addTextTab(
            2,
            LocaleController.getString("TonHintUserAreaTabNFT", R.string.TonHintUserAreaTabNFT)
        )
        scrollSlidingTextTabStrip?.setVisibility(View.VISIBLE)
        // Repeats the 44 dp extra height set in initActionBar, so the strip keeps its room after
        // tabs are added.
        actionBar.setExtraHeight(AndroidUtilities.dp(44f))

        val id: Int = scrollSlidingTextTabStrip!!.currentTabId
        if (id >= 0) viewPages[0]?.selectedType = id
        // finishAddingTabs runs only after currentTabId has been read and copied into slot 0.
        scrollSlidingTextTabStrip?.finishAddingTabs()
    }

    /**
     * Fills the balance views from the last saved fiat balance with the user's fiat type. It only
     * fills views that are still empty, so a live value from balanceUpdated is not overwritten. A
     * null or blank saved value does nothing.
     */
    private fun setLocalBalance() {
        val savedBalance = RepositoryServiceLocator.notificationRepo.getLastSavedFiatBalance()
        if (savedBalance.isNullOrBlank()) return

        val fiatCurrency = checkUserFiatType()

        mainPageBalanceView?.apply {
            setBalanceIfEmpty(savedBalance)
            setCurrencyIfEmpty(fiatCurrency.toString())
        }
        tokenListBalanceView?.apply {
            setBalanceIfEmpty(savedBalance)
            setCurrencyIfEmpty(fiatCurrency.toString())
        }
    }

    /**
     * Fetches on the IO scope and hands the response, success or failure, to applyNftResponse on the
     * main thread.
     */
    private fun checkNfts() {
        ioScope.launch {
            val response = HttpClient.client.getUserNftList(
                uid = userConfig.clientUserId
            )
            CoroutineScope(Dispatchers.Main).launch {
                applyNftResponse(
                    activity = this@UserAreaActivity,
                    response = response
                )
            }
        }
    }

    /**
     * The order matters: cached balance first, then the shimmer, then the menu, then the fetch.
     * The result arrives through tokensObserver in tokensLoaded, which ends the loading state.
     */
    private fun checkTokens() {
        setLocalBalance()
        setTokenPageLoadingState(true)
        createTokensPageMenu()
        vm.checkNetworkTokens()
    }

    /**
     * Public, and only refreshes the cached balance; it starts no network request.
     */
    fun checkWallet() {
        setLocalBalance()
    }

    /**
     * A blank support URL does nothing, and no browser is opened.
     */
    private fun onSupportOptionClicked() {
        val url = HttpClient.zenApiSupportUrl
        if (url.isBlank()) return
        Browser.openUrl(fragmentView.context, url)
    }

    /**
     * Opens the localized community page, chosen by isRuVersion.
     */
    private fun onCommunityOptionClicked() {
        val url = if (isRuVersion()) "https://community.example/ru" else "https://community.example/en"
        Browser.openUrl(fragmentView.context, url)
    }

    /**
     * Opens the token selector in GET mode. A picked token opens ShareTokenActivity with true as
     * presentFragment's second argument, which removes the selector from the stack. The send,
     * deposit, swap and withdraw handlers below follow the same pattern.
     */
    private fun getClicked() {
        presentFragment(
            SelectTokenActivity(
                listType = SelectTokenListType.GET,
                selectedTokenListener = { token ->
                    Bundle().apply {
                        putLong("user_id", userConfig.clientUserId)
                        presentFragment(
                            ShareTokenActivity(
                                token = token,
                            ), true
                        )
                    }
                }
            )
        )
    }

    private fun sendClicked() {
        presentFragment(SelectTokenActivity(SelectTokenListType.SEND){ token ->
            presentFragment(ChooseTransferTypeActivity(null, token), true)
        })
    }

    /**
     * A token with a null slug does nothing, because DepositMethodActivity needs the slug.
     */
    private fun depositClicked() {
        presentFragment(SelectTokenActivity(SelectTokenListType.DEPOSIT){ token ->
            token.slug?.let { slug ->
                presentFragment(DepositMethodActivity(DirectionListType.DEPOSIT, tokenSlug = slug, token = token), true)
            }
        })
    }

    private fun swapClicked() {
        presentFragment(SelectTokenActivity(SelectTokenListType.SWAP){ token ->
            presentFragment(TokenSwapActivity(token), true)
        })
    }

    /**
     * As with deposit, a token with a null slug is ignored, and the slug is passed to
     * DirectionListActivity in WITHDRAWAL mode.
     */
    private fun withdrawClicked() {
        presentFragment(SelectTokenActivity(SelectTokenListType.WITHDRAW){ token ->
            token.slug?.let { slug ->
                presentFragment(DirectionListActivity(DirectionListType.WITHDRAWAL, tokenSlug = slug, token = token), true)
            }
        })
    }

    /**
     * The local copy lets the null-or-empty check smart-cast the list. Before the first load, or
     * after an empty response, the options screen does not open.
     */
    private fun tokenOptionClicked(){
        val tokensByBlockchain = tokensByBlockchain
        if (!tokensByBlockchain.isNullOrEmpty()){
            presentFragment(TokenOptionsActivity(tokensByBlockchain))
        }
    }

    /**
     * Does nothing outside DefaultState, so in a notice state neither the shimmer nor the list
     * comes back over the notice.
     */
    private fun setTokenPageLoadingState(isLoading: Boolean) {
        if (screenState is DefaultState) {
            tokensListShimmer?.isVisible = isLoading
            tokensListRecycler?.isVisible = !isLoading
        }
    }

    /**
     * Groups enabled tokens into title and cell rows, stores the response and recomputes the
     * availability flags. Example: chain A has a1 attached, a2 not attached and a3 disabled; chain
     * B has b1 attached. The list is: title A (attached), a1, title B (attached), b1, title A (not
     * attached), a2, add-new. Flag isLast is false for a1 and a2, because A's last index is 2, and
     * true for b1.
     */
    private fun submitGroupedTokens(tokensByBlockchain: List<TokenPageTokensByBlockchainResponse>) {
        val adapterItems = mutableListOf<TokenAdapterModel>()

        // Attached tokens of all blockchains come first, then the not attached ones
        val enabledAttachedAdapterItems = mutableListOf<TokenAdapterModel>()
        val enabledNotAttachedAdapterItems = mutableListOf<TokenAdapterModel>()

        tokensByBlockchain.forEach { blockchainResponse ->
            val name = blockchainResponse.name
            // Chains with no tokens or no name give no rows.
            if (blockchainResponse.tokens.isNullOrEmpty()) return@forEach
            if (name == null) return@forEach

            val enabledAttachedTokens = mutableListOf<TokenAdapterModel>()
            val enabledNotAttachedTokens = mutableListOf<TokenAdapterModel>()


            val tokens = blockchainResponse.tokens

            // Disabled tokens give no row, and so have no effect on the availability flags below.
            tokens?.forEachIndexed { index, token ->
                if (token.isEnabled) {
                    if (token.isAttached) {
                        if (enabledAttachedTokens.isEmpty()) {
                            enabledAttachedTokens += TokenAdapterTitleModel(
                                blockchainName = name,
                                isAttached = true
                            )
                        }
                        enabledAttachedTokens += TokenAdapterCellModel(
                            token,
                            index == tokens.lastIndex,
                            name,
                            true,
                        )
                    } else {
                        if (enabledNotAttachedTokens.isEmpty()) {
                            enabledNotAttachedTokens += TokenAdapterTitleModel(
                                blockchainName = name,
                                isAttached = false
                            )
                        }
                        enabledNotAttachedTokens += TokenAdapterCellModel(
                            token,
                            index == tokens.lastIndex,
                            name,
                            false,
                        )
                    }
                }
            }

            enabledAttachedAdapterItems.addAll(enabledAttachedTokens)
            enabledNotAttachedAdapterItems.addAll(enabledNotAttachedTokens)
        }

        adapterItems.addAll(enabledAttachedAdapterItems)
        adapterItems.addAll(enabledNotAttachedAdapterItems)
        // Stored whole, including disabled tokens, for searchTextChanged and tokenOptionClicked.
        this.tokensByBlockchain = tokensByBlockchain

        // Reset before the scan, so a capability that disappears from a newer response also hides
        // its buttons.
        hasAvailableToDepositTokens = false
        hasAvailableToWithdrawalTokens = false
        hasAvailableToSwapTokens = false

        adapterItems.forEach { adapterItem ->
            if (adapterItem is TokenAdapterCellModel) {
                // The == true comparisons make a null capability count as false.
                val hasEnabledTokenToSend = adapterItem.token.canSend == true
                val hasEnabledTokenToDeposit = adapterItem.token.canDeposit == true
                val hasEnabledTokenToWithdraw = adapterItem.token.canWithdraw == true
                val hasEnabledTokenToSwap = adapterItem.token.canSwap == true

                if (hasEnabledTokenToDeposit) {
                    hasAvailableToDepositTokens = true
                }
                if (hasEnabledTokenToWithdraw) {
                    hasAvailableToWithdrawalTokens = true
                }
                if (hasEnabledTokenToSwap) {
                    hasAvailableToSwapTokens = true
                }
            }
        }


        // In DefaultState the buttons follow the new flags on both pages. In any other state the
        // notice views are shown again instead.
        if (screenState is DefaultState) {


            sendImage?.isVisible = false
            sendText?.isVisible = false
            tokenListSendText?.isVisible = false
            tokenListSendImage?.isVisible = false

            depositText?.isVisible = hasAvailableToDepositTokens
            depositImage?.isVisible = hasAvailableToDepositTokens
            tokenListDepositImage?.isVisible = hasAvailableToDepositTokens
            tokenListDepositText?.isVisible = hasAvailableToDepositTokens

            withdrawText?.isVisible = hasAvailableToWithdrawalTokens
            withdrawImage?.isVisible = hasAvailableToWithdrawalTokens
            tokenListWithdrawImage?.isVisible = hasAvailableToWithdrawalTokens
            tokenListWithdrawText?.isVisible = hasAvailableToWithdrawalTokens

            swapText?.isVisible = hasAvailableToSwapTokens
            swapImage?.isVisible = hasAvailableToSwapTokens
            tokenListSwapImage?.isVisible = hasAvailableToSwapTokens
            tokenListSwapText?.isVisible = hasAvailableToSwapTokens
        } else {
            registerImage?.isVisible = true
            registerTitleText?.isVisible = true
            registerText?.isVisible = true
            registerSupportText?.isVisible = true

            tokenListRegisterImage?.isVisible = true
            tokenListRegisterTitleText?.isVisible = true
            tokenListRegisterText?.isVisible = true
            tokenListRegisterSupportText?.isVisible = true

            nftListRegisterImage?.isVisible = true
            nftListRegisterTitleText?.isVisible = true
            nftListRegisterText?.isVisible = true
            nftListRegisterSupportText?.isVisible = true

        }

        // The empty placeholder appears only when no chain had any enabled token.
        if (adapterItems.isEmpty()) {
            adapterItems.add(TokenAdapterListEmptyModel)
        }


        // The add-new row is always last, after the tokens or after the placeholder.
        adapterItems += TokenAdapterAddNewModel

        tokenAdapter.submitList(
            adapterItems
        )
    }

    /**
     * There are exactly three states. The when blocks in initPage handle RegisterState and
     * ServerIsDownState and give DefaultState an empty else branch.
     */
    private sealed class ScreenState
    private object RegisterState : ScreenState()
    private object DefaultState : ScreenState()
    private object ServerIsDownState : ScreenState()
}
