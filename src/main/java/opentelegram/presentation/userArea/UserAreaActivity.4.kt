package opentelegram.presentation.userArea

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import opentelegram.FirebaseAnalyticsController
import opentelegram.repository.tokens.TokenList
import opentelegram.repository.tokens.TokenListEmpty
import opentelegram.repository.tokens.TokenListResponse
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.ScrollSlidingTextTabStrip
import kotlin.math.abs

/**
 * Screen content is chosen by screenState, read on every onResume; tokensLoaded switches it to
 * ServerIsDownState when an empty list comes back.
 */
class UserAreaActivity : BaseFragment() {
    // options
    private object RegisterState : ScreenState()

    private object ServerIsDownState : ScreenState()

    private object DefaultState : ScreenState()

    private sealed class ScreenState

    /**
     * Starts in DefaultState, so the first onResume applies the wallet button flags and not the
     * register views.
     */
    private var screenState: ScreenState = DefaultState

    // ui
    // register view
    private var registerImage: ImageView? = null
    private var registerTitleText: TextView? = null
    private var registerText: TextView? = null
    private var registerSupportText: TextView? = null

    // wallet view
    private var depositImage: ImageView? = null
    private var depositText: TextView? = null
    private var withdrawImage: ImageView? = null
    private var withdrawText: TextView? = null

    private var hasAvailableToDepositTokens: Boolean = false
    private var hasAvaialbleToWithdrawalTokens: Boolean = false
    private var hasAvailableToSwapTokens: Boolean = false

    private var sendText: TextView? = null
    private var sendImage: ImageView? = null

    private var swapText: TextView? = null
    private var swapImage: ImageView? = null

    // wallet list register view
    private var tokenListRegisterImage: ImageView? = null
    private var tokenListRegisterTitleText: TextView? = null
    private var tokenListRegisterText: TextView? = null
    private var tokenListRegisterSupportText: TextView? = null

    // nft list register view
    private var nftListRegisterImage: ImageView? = null
    private var nftListRegisterTitleText: TextView? = null
    private var nftListRegisterText: TextView? = null
    private var nftListRegisterSupportText: TextView? = null

    // wallet list view
    private var tokenListDepositImage: ImageView? = null
    private var tokenListDepositText: TextView? = null
    private var tokenListWithdrawImage: ImageView? = null
    private var tokenListWithdrawText: TextView? = null

    private var tokenListSendText: TextView? = null
    private var tokenListSendImage: ImageView? = null

    private var tokenListSwapText: TextView? = null
    private var tokenListSwapImage: ImageView? = null

    // tabs
    @JvmField
    var scrollSlidingTextTabStrip: ScrollSlidingTextTabStrip? = null
    /**
     * -1 matches neither refresh branch in onResume, so no page is refreshed until a page id is
     * stored here.
     */
    private var currentPage = -1

    // viewpage
    @JvmField
    val viewPages = arrayOfNulls<ViewPage>(2)

    @JvmField
    var tabsAnimationInProgress: Boolean = false

    @JvmField
    var animatingForward: Boolean = false

    @JvmField
    var maximumVelocity: Int = 0

    @JvmField
    var swipeBackEnabled: Boolean = false
    override fun onResume() {
        super.onResume()

        // Send controls are always hidden here; deposit, withdraw and swap each follow their own
        // availability flag, on both the wallet view and the token list view.
        if (screenState is DefaultState) {
            sendImage?.setVisibility(View.GONE)
            sendText?.setVisibility(View.GONE)
            tokenListSendText?.setVisibility(View.GONE)
            tokenListSendImage?.setVisibility(View.GONE)

            depositText?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)
            depositImage?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)
            tokenListDepositImage?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)
            tokenListDepositText?.setVisibility(if (hasAvailableToDepositTokens) View.VISIBLE else View.GONE)

            withdrawText?.setVisibility(if (hasAvaialbleToWithdrawalTokens) View.VISIBLE else View.GONE)
            withdrawImage?.setVisibility(if (hasAvaialbleToWithdrawalTokens) View.VISIBLE else View.GONE)
            tokenListWithdrawImage?.setVisibility(if (hasAvaialbleToWithdrawalTokens) View.VISIBLE else View.GONE)
            tokenListWithdrawText?.setVisibility(if (hasAvaialbleToWithdrawalTokens) View.VISIBLE else View.GONE)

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

    private fun tokensLoaded(tokens: TokenListResponse) {
        // Cleared before the type checks, so the loading state also ends for a response that is
        // neither TokenList nor TokenListEmpty.
        setTokenPageLoadingState(false)

        if (tokens is TokenList) {
            submitGroupedTokens(tokens.tokens)
        } else if (tokens is TokenListEmpty) {
            // An empty token list is treated as the server being down, not as a wallet with no
            // tokens.
            screenState = ServerIsDownState
            setRegisterState()
            // Runs after setRegisterState so the server-down texts, colours and support action are
            // applied last.
            setServerDownState()
        }
    }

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

        // The support button background follows the current theme, so the button keeps its look in
        // both light and dark themes.
        val resId = if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
        else R.drawable.round_corner_ton_button_background

        registerSupportText?.setBackgroundResource(resId)

        registerSupportText?.setOnClickListener {
            showIssueReportForm()
        }
    }

    override fun createView(context: Context): View {
        initActionBar()

        scrollSlidingTextTabStrip = ScrollSlidingTextTabStrip(context)

        scrollSlidingTextTabStrip!!.setUseSameWidth(true)

        // -1 is match-parent width; the 44-unit strip is pinned to the bottom of the action bar.
        actionBar.addView(scrollSlidingTextTabStrip, LayoutHelper.createFrame(-1, 44, Gravity.LEFT or Gravity.BOTTOM))

        scrollSlidingTextTabStrip!!.setDelegate(object : ScrollSlidingTextTabStrip.ScrollSlidingTabStripDelegate {
            override fun onPageSelected(id: Int, forward: Boolean) {
                // Choosing the type already on screen does nothing, so no transition starts for
                // it.
                if (viewPages[0] != null && viewPages[0]!!.selectedType == id) {
                    return
                }
                // Swipe-back gesture is only enabled while the first tab is selected.
                swipeBackEnabled = id == scrollSlidingTextTabStrip!!.firstTabId
                if (viewPages[1] != null) {
                    viewPages[1]!!.selectedType = id
                }
                viewPages[1]?.visibility = View.VISIBLE
                switchToCurrentSelectedMode(true)
                animatingForward = forward
            }

            override fun onPageScrolled(progress: Float) {
                // A finished progress with the incoming page hidden means no transition is
                // pending; going on would swap the visible page out and hide it.
                if (progress == 1f && viewPages[1]!!.visibility != View.VISIBLE) {
                    return
                }
                // Forward slides left, otherwise right. With width 1080 and progress 0.25 forward,
                // slot 0 sits at -270 and slot 1 at 810; at progress 1 they reach -1080 and 0.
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
                // On completion the pages swap so slot 0 is again the visible one, and the
                // outgoing page is hidden.
                if (progress == 1f) {
                    val tempPage = viewPages[0]
                    viewPages[0] = viewPages[1]
                    viewPages[1] = tempPage
                    viewPages[1]!!.visibility = View.GONE
                }
            }
        })

        val configuration = ViewConfiguration.get(context)
        // Scaled for screen density, so the fling limit is the same physical speed on every
        // device.
        maximumVelocity = configuration.getScaledMaximumFlingVelocity()

        val container = ViewPagesContainer(context, this@UserAreaActivity)
        fragmentView = container
        container.setWillNotDraw(false)

        for (a in viewPages.indices) {
            if (a == 0) {
                if (viewPages[a] != null) {
                    viewPages[a]!!.layoutManager
                }
            }

            viewPages[a] = object : ViewPage(context) {
                override fun setTranslationX(translationX: Float) {
                    super.setTranslationX(translationX)
                    // Only the visible page drives the tab strip, and only while a tab animation
                    // runs. A translation of -540 on a 1080-wide page selects the incoming tab at
                    // progress 0.5.
                    if (tabsAnimationInProgress && viewPages[0] === this) {
                        val scrollProgress = abs(viewPages[0]!!.translationX) / viewPages[0]!!.measuredWidth
                        scrollSlidingTextTabStrip!!.selectTabWithId(viewPages[1]!!.selectedType, scrollProgress)
                    }
                }
            }
            container.addView(viewPages[a]!!, LayoutHelper.createFrame(-1, -1f))
            viewPages[a]!!.layoutManager = PageLayoutManager(context)
            viewPages[a]?.layoutManager
            viewPages[a]!!.fragmentView = FrameLayout(context)
            viewPages[a]!!.addView(
                viewPages[a]!!.fragmentView, LayoutHelper.createFrame(-1, -1f)
            )
            // Only slot 0 starts visible; slot 1 is shown when a page is selected.
            if (a != 0) {
                viewPages[a]!!.visibility = View.GONE
            }
        }

        // Added after the pages so the action bar and its tab strip draw above them in the
        // FrameLayout.
        container.addView(actionBar, LayoutHelper.createFrame(-1, -2f))

        updateTabs()
        switchToCurrentSelectedMode(false)

        scrollSlidingTextTabStrip!!.currentTabId
        scrollSlidingTextTabStrip!!.firstTabId

        checkIsWalletReadyToUse()

        FirebaseAnalyticsController.logSingleTimeEvent("UserVisitedUserArea_SingleTime")

        return fragmentView
    }

    override fun onFragmentCreate(): Boolean {
        // Observers start before the base fragment is created and are removed before it is
        // destroyed, so each observer is paired with a single fragment lifetime.
        initObservers()
        return super.onFragmentCreate()
    }

    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }

    /**
     * Open and inner so each slot can be an anonymous subclass whose setTranslationX reads
     * viewPages and the tab strip.
     */
    open inner class ViewPage(context: Context) : FrameLayout(context) {
        var layoutManager: LinearLayoutManager? = null

        var fragmentView: View? = null

        /**
         * Holds the tab id this page shows; onPageSelected compares it with the chosen tab id.
         */
        var selectedType: Int = 0
    }
}
