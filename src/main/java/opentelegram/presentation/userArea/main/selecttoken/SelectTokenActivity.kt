/*
 * A full-screen token picker. It shows a shimmer placeholder and asks SelectTokenViewModel to
 * refresh tokens, then rebuilds the list whenever the shared tokens LiveData emits. Each emission
 * is filtered by the listType operation and grouped by blockchain under title rows, with all
 * attached groups placed ahead of all detached ones, and is then handed to TokenAdapter. Tapping a
 * token passes it to selectedTokenListener and closes the screen. The observer is registered
 * without a lifecycle owner, so it is removed explicitly on destroy.
 */
package opentelegram.presentation.userArea.main.selecttoken

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import opentelegram.data.remote.dto.response.TokenPageTokensByBlockchainResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapter
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterListEmptyModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterModel
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterTitleModel
import opentelegram.repository.tokens.TokenList
import opentelegram.repository.tokens.TokenListEmpty
import opentelegram.repository.tokens.TokenListResponse
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.utils.toast

class SelectTokenActivity(
    private val listType: SelectTokenListType,
    private val selectedTokenListener: (token: UserTokenResponse) -> Unit
) : BaseTonWalletFragment() {

    private val vm = SelectTokenViewModel(userConfig.clientUserId)
    /**
     * The listener runs before finishFragment, so the caller receives the chosen token before this
     * screen closes.
     */
    private val tokenAdapter = TokenAdapter({ token ->
        selectedTokenListener(token).also { finishFragment() }
    })
    private var tokensRecycler: RecyclerView? = null
    private var tokensShimmer: FlickerLoadingView? = null

    override fun createView(context: Context): View {
        createActionBar()
        // The bare FrameLayout only supplies layout parameters for inflation; with attachToRoot
        // false, the inflated layout becomes fragmentView in its place.
        fragmentView = FrameLayout(context)
        fragmentView.setOnTouchListener { _, _ -> true }
        fragmentView =
            LayoutInflater
                .from(context)
                .inflate(R.layout.f_direction_list, fragmentView as FrameLayout, false)

        tokensRecycler = fragmentView?.findViewById(R.id.directionListRecycler)
        tokensShimmer = fragmentView?.findViewById(R.id.directionListShimmer)

        // Order matters: the adapter and shimmer are set up and the observer attached before
        // viewCreated starts the refresh, so the result has a configured list to land in.
        initView()
        initObservers()
        vm.viewCreated()
        return fragmentView
    }

    override fun onFragmentDestroy() {
        // observeForever ignores lifecycle, so without this removal the repository's LiveData
        // would keep calling into a destroyed fragment.
        destroyObservers()
        super.onFragmentDestroy()
    }

    private fun initObservers() {
        // If the shared LiveData already holds a value, observeForever delivers it at once, so a
        // previously loaded list can appear before the refresh finishes.
        vm.tokens.observeForever(tokensObserver)
    }

    private fun destroyObservers() {
        vm.tokens.removeObserver(tokensObserver)
    }

    private val tokensObserver = Observer<TokenListResponse> { list -> tokensLoaded(list) }

    private fun tokensLoaded(response: TokenListResponse) {
        // The shimmer is hidden for either outcome; on TokenListEmpty the current list is left
        // unchanged and only an error toast is shown.
        tokensShimmer?.isVisible = false
        when (response) {
            is TokenList -> submitGroupedTokens(response.tokens)
            is TokenListEmpty -> toast(BaseViewModel.errorMessage)
        }
    }

    private fun submitGroupedTokens(list: List<TokenPageTokensByBlockchainResponse>) {

        val result = mutableListOf<TokenAdapterModel>()

        val attachedTokens = mutableListOf<TokenAdapterModel>()
        val detachedTokens = mutableListOf<TokenAdapterModel>()

        list.forEach { chain ->
            if (!chain.tokens.isNullOrEmpty() && chain.name != null) {
                val chainAttachedTokens = mutableListOf<TokenAdapterModel>()
                val chainDetachedTokens = mutableListOf<TokenAdapterModel>()

                val chainTokens = chain.tokens
                chainTokens
                    .let { tokens ->
                        when (listType) {
                            // GET keeps every token except the one with slug media_wallet; the
                            // other types keep only tokens whose flag is exactly true, so a null
                            // flag excludes the token.
                            SelectTokenListType.GET -> tokens.filter { token -> "media_wallet" != token.slug }
                            SelectTokenListType.SEND -> tokens.filter { token -> token.canSend == true }
                            SelectTokenListType.DEPOSIT -> tokens.filter { token -> token.canDeposit == true }
                            SelectTokenListType.SWAP -> tokens.filter { token -> token.canSwap == true }
                            SelectTokenListType.WITHDRAW -> tokens.filter { token -> token.canWithdraw == true }
                        }
                    }.forEachIndexed { index, token ->
                        if (token.isEnabled) {
                            if (token.isAttached) {
                                // The title row is added lazily with the first token of each
                                // group, so a chain that has only detached tokens gets no attached
                                // header.
                                if (chainAttachedTokens.isEmpty()) {
                                    chainAttachedTokens.add(TokenAdapterTitleModel(chain.name, true))
                                }
                                chainAttachedTokens.add(
                                    TokenAdapterCellModel(
                                        token = token,
                                        isLast = (index == chainTokens.size - 1),
                                        blockchainName = chain.name,
                                        isAttached = true,
                                    )
                                )
                            } else {
                                if (chainDetachedTokens.isEmpty()) {
                                    chainDetachedTokens.add(TokenAdapterTitleModel(chain.name, false))
                                }
                                chainDetachedTokens.add(
                                    TokenAdapterCellModel(
                                        token = token,
                                        isLast = (index == chainTokens.size - 1),
                                        blockchainName = chain.name,
                                        isAttached = false,
                                    )
                                )
                            }
                        }
                    }



                // Per-chain groups are appended in chain order. For example, chain A with attached
                // t1 and detached t2, followed by chain B with attached t3, yields: A attached
                // title, t1, B attached title, t3, A detached title, t2.
                attachedTokens.addAll(chainAttachedTokens)
                detachedTokens.addAll(chainDetachedTokens)
            }
        }
        result.addAll(attachedTokens)
        result.addAll(detachedTokens)
        // If every chain was skipped or filtered out, a single empty-state model is shown instead
        // of a blank list.
        if (result.isEmpty()) {
            result.add(TokenAdapterListEmptyModel)
        }
        tokenAdapter.submitList(result)
    }

    private fun initView() {
        tokensRecycler?.run {
            adapter = tokenAdapter
            layoutManager = LinearLayoutManager(context)
        }
        // The placeholder fades in over 150 ms and stays visible until the first emission reaches
        // tokensLoaded.
        tokensShimmer?.run {
            // wallet list placeholder type
            setViewType(203)
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            isVisible = true
            animate().alpha(1f).setDuration(150L).start()
        }
    }

    private fun createActionBar() {
        actionBar?.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleSwapTokenListCode", R.string.TonTitleSwapTokenListCode))

            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Only item id -1 is handled; it closes the picker without calling
                    // selectedTokenListener.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }
}
