/*
 * Shows a searchable list of swap tokens and hands the picked one back to the screen that opened
 * it. createView builds the action bar and layout, registers the observers and then calls
 * vm.viewCreated with chosenToken. The view model drives the screen through three LiveData
 * streams: toasts, progress visibility and the token list, which the adapter renders and
 * tokenHolder keeps. Search text goes to the view model lowercased. A tap closes the fragment and
 * passes the token and the current list to chosenTokenCallback.
 */
package opentelegram.presentation.userArea.main.tokenpage.swap.swaptokenlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList
import opentelegram.data.remote.dto.response.SwapToken
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.tokenpage.swap.swaptokenlist.swapAdapter.SwapTokenAdapter
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Adapters.FiltersView
import org.telegram.utils.toast

class SwapTokenListActivity(
    private val chosenToken: SwapToken,
    private val chosenTokenCallback: (SwapToken, List<SwapToken>) -> Unit
) : BaseTonWalletFragment() {

    private val vm: SwapTokenListViewModel = SwapTokenListViewModel(userConfig.clientUserId)
    private val tokenAdapter = SwapTokenAdapter { onTokenClicked(it) }

    // Views
    private var tokenListRecycler: RecyclerView? = null
    private var searchItem: ActionBarMenuItem? = null
    private var progressBar: View? = null

    // Observers
    private val toastObserver = Observer<String?> { toast(it) }
    /**
     * GONE rather than INVISIBLE, so the hidden progress bar takes no layout space.
     */
    private val progressObserver = Observer<Boolean> { progressBar?.visibility = if (it) View.VISIBLE else View.GONE }

    private var tokens: List<SwapToken>? = null
    /**
     * Holds the most recent list received from vm.tokens and stays null until the first emission,
     * which onTokenClicked depends on.
     */
    private var tokenHolder: List<SwapToken>? = null
    private val tokensObserver = Observer<List<SwapToken>> {
        tokenHolder = it
        tokenAdapter.submitList(it)
    }

    override fun createView(context: Context): View {
        createActionBar()
        fragmentView = FrameLayout(context)
        fragmentView.setOnTouchListener { _, _ -> true } // intercept touch events
        // With attachToRoot false, the FrameLayout only supplies layout params, so fragmentView
        // ends up as the inflated layout itself.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_swap_token_list, fragmentView as FrameLayout, false)
        tokenListRecycler = fragmentView?.findViewById(R.id.swapTokenListRecycler)
        progressBar = fragmentView?.findViewById(R.id.swapTokenListProgress)
        initView()
        initObservers()
        vm.viewCreated(tokens, chosenToken)
        return fragmentView
    }

    /**
     * observeForever isn't tied to a lifecycle, so each observer stays registered until
     * destroyObservers removes it.
     */
    private fun initObservers() {
        vm.toastMessage.observeForever(toastObserver)
        vm.progressVisibility.observeForever(progressObserver)
        vm.tokens.observeForever(tokensObserver)
    }

    private fun destroyObservers() {
        vm.toastMessage.removeObserver(toastObserver)
        vm.progressVisibility.removeObserver(progressObserver)
        vm.tokens.removeObserver(tokensObserver)
    }

    /**
     * Without this call, the forever observers would keep receiving view model updates after the
     * fragment is gone.
     */
    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }

    /**
     * The fragment is finished first, and then the callback gets the tapped token and the list as
     * last emitted. If no list has arrived yet, the callback is not called.
     */
    private fun onTokenClicked(token: SwapToken) {
        finishFragment()
        tokenHolder?.let { chosenTokenCallback(token, it) }
    }

    private fun initView() {
        tokenListRecycler?.apply {
            adapter = tokenAdapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun createActionBar() {
        actionBar?.apply {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleSwapTokenListCode", R.string.TonTitleSwapTokenListCode))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(i: Int) {
                    // Only item id -1 closes the screen; the search item created with id 0 is not
                    // handled here.
                    if (i == -1) finishFragment()
                }
            })
        }

        searchItem = actionBar.createMenu().addItem(0, R.drawable.ic_ab_search).setIsSearchField(true, true).setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
            override fun onSearchExpand() {
                actionBar.setBackButtonContentDescription(LocaleController.getString("AccDescrGoBack", R.string.AccDescrGoBack))
            }

            override fun canCollapseSearch(): Boolean = true

            override fun onSearchCollapse() {}

            // The query is lowercased before it reaches the view model; the matching itself
            // happens in searchTextChanged.
            override fun onTextChanged(editText: EditText) = vm.searchTextChanged(editText.text.toString().lowercase())

            // Search can't be opened while an action mode is showing.
            override fun canToggleSearch(): Boolean = !actionBar.isActionModeShowed

            override fun onSearchFilterCleared(filterData: FiltersView.MediaFilterData) {}
        })
        searchItem?.setSearchFieldHint(LocaleController.getString("Search", R.string.Search))
        searchItem?.contentDescription = LocaleController.getString("Search", R.string.Search)
    }

    /**
     * Pairs the root view and the action bar with theme keys, so a theme change recolors the
     * background, icons, title and selector.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> = arrayListOf<ThemeDescription>().apply {
        add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))

        add(ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
        add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
        add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))
    }
}
