package opentelegram.presentation.userArea

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import opentelegram.presentation.view.UserAreaBalanceView
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.ui.Components.LayoutHelper

class UserAreaActivity : BaseFragment() {

    /**
     * All three flags start false, so until they are set, DefaultState hides deposit, withdraw and
     * swap.
     */
    private var hasAvaialbleToWithdrawalTokens = false
    private var hasAvailableToSwapTokens = false
    private var hasAvailableToDepositTokens = false

    private var registerImage: ImageView? = null
    private var registerTitleText: TextView? = null
    private var registerText: TextView? = null
    private var registerSupportText: TextView? = null
    private var depositImage: ImageView? = null
    private var swapImage: ImageView? = null
    private var withdrawImage: ImageView? = null
    private var sendImage: ImageView? = null
    private var depositText: TextView? = null
    private var swapText: TextView? = null
    private var withdrawText: TextView? = null
    private var sendText: TextView? = null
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
    private var tokensListRecycler: RecyclerView? = null
    private var tokensListShimmer: FlickerLoadingView? = null

    private var tokenListRegisterImage: ImageView? = null
    private var tokenListRegisterTitleText: TextView? = null
    private var tokenListRegisterText: TextView? = null
    private var tokenListRegisterSupportText: TextView? = null
    private var tokenListDepositImage: ImageView? = null
    private var tokenListSwapImage: ImageView? = null
    private var tokenListWithdrawImage: ImageView? = null
    private var tokenListSendImage: ImageView? = null
    private var tokenListDepositText: TextView? = null
    private var tokenListSwapText: TextView? = null
    private var tokenListWithdrawText: TextView? = null
    private var tokenListSendText: TextView? = null

    private var nftListRegisterImage: ImageView? = null
    private var nftListRegisterTitleText: TextView? = null
    private var nftListRegisterText: TextView? = null
    private var nftListRegisterSupportText: TextView? = null
    private var nftListTestNetTitle: TextView? = null

    private var mainPageBalanceView: UserAreaBalanceView? = null
    private var tokenListBalanceView: UserAreaBalanceView? = null
    private var nftRecycler: RecyclerView? = null

    private var nftListEmptyImage: ImageView? = null
    private var nftListEmptyTitle: TextView? = null
    private var nftListEmptyText: TextView? = null
    private var nftListEmptyCreateButton: TextView? = null

    private var addNftImage: ImageView? = null

    /**
     * Starts in DefaultState. Any other ScreenState switches the bound pages to the registration
     * views.
     */
    private var screenState: ScreenState = DefaultState
    /**
     * Index 0 holds the page used without animation and index 1 the page used with it. Both slots
     * start null.
     */
    private val viewPages = arrayOfNulls<ViewPage>(2)
    private var currentPage = -1

    /**
     * The only state that can show the deposit, withdraw and swap actions. Every other ScreenState
     * shows the registration views instead.
     */
    private object DefaultState : ScreenState()

    /**
     * fragmentView must be a FrameLayout, because switchToCurrentSelectedMode casts it to one
     * before replacing its content.
     */
    private inner class ViewPage(context: Context) : FrameLayout(context) {

        /**
         * 0 selects the tokens list, 1 the user area, and any other value the NFT list.
         */
        var selectedType = 0
        var layoutManager: LinearLayoutManager? = null
        var fragmentView: View? = null

    }

    /**
     * Rebinds one page in a fixed order: inflate the layout for its selectedType, refresh the view
     * fields, apply visibility for screenState, then align the list with the action bar.
     */
    private fun switchToCurrentSelectedMode(animated: Boolean) {
        // Slot 1 is used when animated and slot 0 otherwise. That slot must already hold a
        // ViewPage, or this throws a NullPointerException.
        val page = viewPages[if (animated) 1 else 0]!!
        // selectedType 0 inflates the tokens list, 1 the user area, and any other value the NFT
        // list. Only 2 binds the NFT fields below.
        val id = when (page.selectedType) {
            0 -> R.layout.f_tokens_list
            1 -> R.layout.f_user_area
            else -> R.layout.f_nft_list
        }
        // The content is replaced only when the page has a fragmentView, and that view must be a
        // FrameLayout or the casts below throw ClassCastException. Without a fragmentView, the
        // lookups and visibility rules still run against the views already present.
        if (viewPages[if (animated) 1 else 0] != null && (viewPages[if (animated) 1 else 0]?.fragmentView != null)) {
            // The parent is passed so the layout's root attributes resolve, but with attachToRoot
            // false the view is only attached by the explicit addView below.
            val inflatedView = LayoutInflater.from(viewPages[if (animated) 1 else 0]?.fragmentView!!.context)
                .inflate(id, viewPages[if (animated) 1 else 0]?.fragmentView!! as FrameLayout, false)
            (viewPages[if (animated) 1 else 0]?.fragmentView!! as FrameLayout).let {
                // Clearing first keeps exactly one content layout in the page, so repeated
                // switches replace the layout rather than stack it.
                it.removeAllViews()
                // Both dimensions are MATCH_PARENT. createFrame takes the height as a float, hence
                // toFloat().
                it.addView(inflatedView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT.toFloat()))
            }
        }

        when (page.selectedType) {
            2 -> {
                // These lookups search the fragment's own fragmentView, not page.fragmentView, so
                // they find whichever inflated layout carries the ids. Only the fields for the
                // selected layout are reassigned. Fields for the other two layouts keep their
                // earlier views or stay null.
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
        // Called only after the fields for this selectedType are bound, with the same type.
        initPage(page.selectedType)

        // Visibility is applied after binding so it reaches the views just found. The ?. calls
        // skip fields that are null because their layout was never bound or the id was not found.
        when (screenState) {
            DefaultState -> {
                // In DefaultState the send action is hidden in both branches. Only deposit,
                // withdraw and swap follow their flags, on both the user area and the tokens list.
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
                if (hasAvaialbleToWithdrawalTokens) {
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
                // Any state other than DefaultState hides all actions, tiles, lists and NFT
                // content, and shows the registration block on all three layouts for whichever
                // fields are bound.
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

        // Recorded last, once the views and visibility match page.selectedType. It stays -1 until
        // the first switch.
        currentPage = page.selectedType

        // When the action bar is shifted, the list jumps to its first item offset by the same
        // amount. For example, translationY -56.6f gives scrollToPositionWithOffset(0, -56), since
        // toInt truncates toward zero. This is skipped when the page has no layoutManager.
        if (actionBar.translationY != 0f && page.layoutManager != null) {
            page.layoutManager?.scrollToPositionWithOffset(0, actionBar.translationY.toInt())
        }
    }
}
