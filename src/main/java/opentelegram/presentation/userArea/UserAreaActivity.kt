package opentelegram.presentation.userArea

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import opentelegram.CurrentUserHelper
import opentelegram.data.local.LocalStorage
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.userArea.main.tokenpage.TokenPageActivity
import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.adapter.NftAdapter
import opentelegram.presentation.userArea.nft.create.CreateNftActivity
import opentelegram.presentation.userArea.nft.details.NftDetailsActivity
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapter
import opentelegram.presentation.view.UserAreaBalanceView
import opentelegram.repository.tokens.TokenListResponse
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.ScrollSlidingTextTabStrip

class UserAreaActivity : BaseFragment() {
    companion object {
        /**
         * Ease-out curve f(t) = (t - 1)^5 + 1. It maps 0 to 0 and 1 to 1, and rises fast early:
         * f(0.5) = 1 - 0.03125 = 0.96875, so most of the motion is done by mid-animation.
         */
        val interpolator = Interpolator {
            val t = it - 1.0f
            t * t * t * t * t + 1.0f
        }
    }

    var scrollSlidingTextTabStrip: ScrollSlidingTextTabStrip? = null
    private var menu: ActionBarMenu? = null
    private var notificationItem: ActionBarMenuItem? = null
    private var otherItem: ActionBarMenuItem? = null

    private var mainPageBalanceView: UserAreaBalanceView? = null
    private var tokenListBalanceView: UserAreaBalanceView? = null
    private var depositImage: ImageView? = null
    private var swapImage: ImageView? = null
    private var withdrawImage: ImageView? = null
    private var sendImage: ImageView? = null
    private var depositText: TextView? = null
    private var swapText: TextView? = null
    private var withdrawText: TextView? = null
    private var sendText: TextView? = null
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
    private var newsSoonText: TextView? = null
    private var mediaSoonText: TextView? = null
    private var acquaintanceSoonText: TextView? = null
    private var storeSoonText: TextView? = null
    private var adsSoonText: TextView? = null
    private var registerImage: ImageView? = null
    private var registerTitleText: TextView? = null
    private var registerText: TextView? = null
    private var registerSupportText: TextView? = null
    private var nftListTestNetTitle: TextView? = null
    private var nftListEmptyText: TextView? = null
    private var nftListEmptyTitle: TextView? = null
    private var nftListEmptyImage: ImageView? = null
    private var nftListEmptyCreateButton: TextView? = null
    private var addNftImage: ImageView? = null
    private var nftRecycler: RecyclerView? = null
    private var tokenListDepositImage: ImageView? = null
    private var tokenListSwapImage: ImageView? = null
    private var tokenListWithdrawImage: ImageView? = null
    private var tokenListSendImage: ImageView? = null
    private var tokenListDepositText: TextView? = null
    private var tokenListSwapText: TextView? = null
    private var tokenListWithdrawText: TextView? = null
    private var tokenListSendText: TextView? = null
    private var tokenListRegisterImage: ImageView? = null
    private var tokenListRegisterTitleText: TextView? = null
    private var tokenListRegisterText: TextView? = null
    private var tokenListRegisterSupportText: TextView? = null
    private var nftListRegisterImage: ImageView? = null
    private var nftListRegisterTitleText: TextView? = null
    private var nftListRegisterText: TextView? = null
    private var nftListRegisterSupportText: TextView? = null
    private var tokensListRecycler: RecyclerView? = null
    private var tokensListShimmer: FlickerLoadingView? = null
    private var screenState: ScreenState = DefaultState
    private var savedBalance: String? = null
    private var hasAvailableToDepositTokens = false
    private var hasAvaialbleToWithdrawalTokens = false
    private var hasAvailableToSwapTokens = false
    /**
     * The view model is built when the fragment is constructed, so it is bound to the clientUserId
     * current at that moment.
     */
    private val vm = UserAreaViewModel(userConfig.clientUserId)

    var tabsAnimation: AnimatorSet? = null
    var tabsAnimationInProgress = false
    var animatingForward = false
    var backAnimation = false
    var maximumVelocity = 0

    var swipeBackEnabled = false

    inner class ViewPage(context: Context) : FrameLayout(context) {
        var selectedType = 0
        var layoutManager: LinearLayoutManager? = null
        var fragmentView: View? = null
    }

    val viewPages = arrayOfNulls<ViewPage>(2)

    /**
     * -1 is not a valid index into viewPages, so it marks that no page has been selected yet.
     */
    private var currentPage = -1
    private var tokensByBlockchain: List<TokenPageTokensByBlockchainResponse>? = null

    private fun onTokenClicked(clickedToken: UserTokenResponse) {
        // Tokens with the slug "media_wallet" ignore clicks and never open a token page.
        if (clickedToken.slug == "media_wallet"){
            return
        }

        presentFragment(
            TokenPageActivity(
                clickedToken
            )
        )
    }

    private fun onNftClicked(clickedNft: NftDto) = presentFragment(NftDetailsActivity(clickedNft))

    private fun addNftClicked() = presentFragment(CreateNftActivity())

    private val tokenAdapter: TokenAdapter = TokenAdapter({ item ->
        onTokenClicked(item)
    }) {
        tokenOptionClicked()
    }
    val nftAdapter: NftAdapter = NftAdapter { item -> onNftClicked(item) }

    private val tokensObserver = Observer<TokenListResponse> { tokensLoaded(it) }
    private val balanceObserver = Observer<String> { balanceUpdated(it) }

    private fun checkIsWalletReadyToUse() {
        val clientUserId = userConfig.clientUserId

        // The stored flag forces the register layout before any cache lookup or network check
        // runs.
        if (LocalStorage.takeBool("tonWalletEnableRegisterState")) {
            setRegisterState()
            return
        }

        // Only a cached true for this user skips the check. A missing entry or false falls through
        // and starts a new check each call.
        if (CurrentUserHelper.walletReadyUsers[clientUserId] == true) {
            return
        }

        // The check runs on ioScope, off the calling thread. clientUserId was read once above, so
        // the body always checks the user current at call time, even if userConfig changes during
        // the launch.
        ioScope.launch {
            checkIsWalletReadyToUseBody(clientUserId, this@UserAreaActivity)
        }
    }

    internal fun applyTokenPageState(isTestnetCheckedFlag: Boolean) {
        // Only the default layout is adjusted. In register or server-down state this would re-show
        // NFT views that setRegisterState hid.
        if (screenState !is DefaultState) {
            return
        }

        // With the testnet flag on, the NFT list and add button are hidden and the empty
        // placeholder is shown instead. With it off, the reverse happens.
        addNftImage?.visibility = if (isTestnetCheckedFlag) View.GONE else View.VISIBLE
        nftRecycler?.visibility = if (isTestnetCheckedFlag) View.GONE else View.VISIBLE
        nftListEmptyImage?.visibility = if (isTestnetCheckedFlag) View.VISIBLE else View.GONE
        nftListEmptyTitle?.visibility = if (isTestnetCheckedFlag) View.VISIBLE else View.GONE
        nftListEmptyText?.visibility = if (isTestnetCheckedFlag) View.VISIBLE else View.GONE
        nftListEmptyCreateButton?.visibility = if (isTestnetCheckedFlag) View.VISIBLE else View.GONE
    }

    internal fun setRegisterState() {
        // Already in register state means the views are already switched. Returning avoids redoing
        // all the visibility and text work.
        if (screenState is RegisterState) {
            return
        }
        // ServerIsDownState is never overwritten here. The register layout is still applied, but
        // the early return above doesn't fire on later calls, so each call from that state redoes
        // the whole view switch.
        if (screenState !is ServerIsDownState) {
            screenState = RegisterState
        }
        // Every action, category, token-list and NFT view is hidden first. After that, only the
        // three groups of register views below are shown.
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
        // The register block appears in three places: the main page, the token list and the NFT
        // list. Each group is made visible separately.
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
        registerSupportText?.setOnClickListener {
            showIssueReportForm()
        }
        // The support button background follows the current theme when this method runs. A theme
        // change later doesn't update it unless setRegisterState is applied again.
        val buttonResource =
            if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night else R.drawable.round_corner_ton_button_background
        registerSupportText?.setBackgroundResource(buttonResource)
    }

    /**
     * The states are singleton objects, so checks use `is`. Since the class is sealed, every state
     * is one of the three listed here.
     */
    private sealed class ScreenState
    private object RegisterState : ScreenState()
    private object DefaultState : ScreenState()
    private object ServerIsDownState : ScreenState()
}
