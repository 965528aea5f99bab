/*
 * Shows the user's transfer history as a list grouped by date, with a search field that filters
 * it. A TransactionHistoryViewModel built for the current client user id supplies LiveData for
 * toasts, shimmer visibility, the full list and the filtered list. createView builds the views,
 * registers observers and then calls vm.viewCreated. Both the full list and the filtered list go
 * through handleServerHistory, which turns responses into date-titled rows for the adapter, while
 * search text flows back into the view model on every edit. Observers are registered with
 * observeForever, so they are removed by hand in onFragmentDestroy.
 */
package opentelegram.presentation.userArea.main.story

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import opentelegram.data.remote.dto.TransactionHistoryResponse
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.story.adapter.TransactionAdapter
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryCellModel
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryHolder
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryTitleModel
import opentelegram.presentation.userArea.main.story.transaction.TransactionActivity
import opentelegram.utils.DateUtils

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Adapters.FiltersView
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.utils.toast

class TransactionHistoryActivity : BaseTonWalletFragment() {

    /**
     * Created together with the fragment itself, so the client user id is read once, at
     * construction.
     */
    private val vm = TransactionHistoryViewModel(userConfig.clientUserId)

    private var searchItem: ActionBarMenuItem? = null

    private var transferHistoryRecycler: RecyclerView? = null
    private var emptyText: TextView? = null
    private var historyShimmer: FlickerLoadingView? = null

    /**
     * Order matters here. Views are looked up before initView and initObservers, and observers are
     * attached before vm.viewCreated so they are in place when loading starts.
     */
    override fun createView(context: Context): View {
        createActionBar()

        val frameLayout = FrameLayout(context)
        fragmentView = frameLayout
        frameLayout.setOnTouchListener { _, _ -> true }

        fragmentView = LayoutInflater.from(context)
            .inflate(R.layout.f_transfer_history, frameLayout, false)

        fragmentView?.apply {
            transferHistoryRecycler = findViewById(R.id.transferHistoryList)
            emptyText = findViewById(R.id.transferHistoryTextEmpty)
            historyShimmer = findViewById(R.id.transferHistoryShimmer)
        }

        initView(context)
        initObservers()

        vm.viewCreated()

        return fragmentView
    }

    /**
     * observeForever is not tied to any lifecycle, so every observer added here must be removed in
     * destroyObservers. The observers are kept as properties so that the same instances can be
     * removed.
     */
    private fun initObservers() = vm.apply {
        toastMessage.observeForever(toastObserver)
        shimmerVisibility.observeForever(shimmerVisibilityObserver)
        transactions.observeForever(transactionsObserver)
        filteredTransactions.observeForever(filteredTransactionsObserver)
    }

    private fun destroyObservers() = vm.apply {
        toastMessage.removeObserver(toastObserver)
        shimmerVisibility.removeObserver(shimmerVisibilityObserver)
        transactions.removeObserver(transactionsObserver)
        filteredTransactions.removeObserver(filteredTransactionsObserver)
    }

    private val toastObserver = Observer<String?> {
        toast(it)
    }

    private val shimmerVisibilityObserver = Observer<Boolean> {
        historyShimmer?.isVisible = it
    }

    /**
     * Null emissions are ignored, which leaves the current list on screen.
     */
    private val transactionsObserver = Observer<List<TransactionHistoryResponse>?> {
        it?.let {
            handleServerHistory(it)
        }
    }

    /**
     * Filtered results replace the shown list through the same path as the full list, so whichever
     * of the two emits last is what the user sees.
     */
    private val filteredTransactionsObserver = Observer<List<TransactionHistoryResponse>?> {
        it?.let {
            handleServerHistory(it)
        }
    }


    /**
     * Observers are removed before the base teardown. Without this, the view model's LiveData
     * would keep holding and calling observers that touch this fragment's views.
     */
    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }


    /**
     * Tapping a row opens a TransactionActivity for that row's cell model on top of this screen.
     */
    private val transactionAdapter = TransactionAdapter({
        onTransactionClicked(it)
    })

    private fun onTransactionClicked(model: TransactionHistoryCellModel) {
        presentFragment(TransactionActivity(model))
    }

    /**
     * Builds the adapter list as a title row followed by the rows for that date. groupBy keeps
     * groups in the order each date first appears, and today's group is moved to the front under a
     * localized title. Example: dates [D2, today, D2, D1] for rows a, b, c, d give Today, b, D2,
     * a, c, D1, d. Other dates are formatted by parseDateToUiPattern.
     */
    private fun handleServerHistory(transactions: List<TransactionHistoryResponse>) {
        val adapterModels: MutableList<TransactionHistoryHolder> = ArrayList()

        val groupedTransactions = transactions.groupBy { it.getBasicDate() }

        // today's transactions are listed first
        for ((date, transactionList) in groupedTransactions) {
            if (date == DateUtils.currentDate) {
                val titleModel = TransactionHistoryTitleModel(LocaleController.getString("TonHintToday", R.string.TonHintToday))
                adapterModels.add(titleModel)
                adapterModels.addAll(transactionList.map { it.toAdapterModel() })
            }
        }

        for ((date, transactionList) in groupedTransactions) {
            if (date != DateUtils.currentDate) {
                val titleModel = TransactionHistoryTitleModel(DateUtils.parseDateToUiPattern(date))
                adapterModels.add(titleModel)
                adapterModels.addAll(transactionList.map { it.toAdapterModel() })
            }
        }
        // An empty result shows the empty-state text and clears the list. Only a non-empty result
        // marks notifications as checked.
        initHistoryVisibility(adapterModels.isEmpty())
        transactionAdapter.submitList(adapterModels)
        if (adapterModels.isNotEmpty()) RepositoryServiceLocator.notificationRepo.notificationsChecked()
    }

    /**
     * Toggles only the empty-state text. The shimmer is driven separately by the view model.
     */
    private fun initHistoryVisibility(isHidden: Boolean) {
        emptyText?.isVisible = isHidden
    }

    /**
     * The shimmer starts visible and fades to full opacity over 150 ms, and it stays until
     * shimmerVisibility hides it.
     */
    private fun initView(context: Context) {
        historyShimmer?.isVisible = true

        transferHistoryRecycler?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = transactionAdapter
        }

        emptyText?.apply {
            text = LocaleController.getString("TonHintHistoryIsEmpty", R.string.TonHintHistoryIsEmpty)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        }

        historyShimmer?.apply {
            setViewType(202)
            setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            animate()?.alpha(1f)?.setDuration(150)?.start()
        }
    }

    /**
     * Item id -1 closes the fragment. A search item with id 0 is also added to the action bar
     * menu.
     */
    private fun createActionBar() {
        actionBar?.apply {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleTransferHistory", R.string.TonTitleTransferHistory))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    if (id == -1) finishFragment()
                }
            })
        }

        searchItem = actionBar.createMenu()
            .addItem(0, R.drawable.ic_ab_search)
            .setIsSearchField(true, true)
            .setActionBarMenuItemSearchListener(object :
                ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                override fun onSearchExpand() {
                    actionBar.setBackButtonContentDescription(
                        LocaleController.getString(
                            "AccDescrGoBack",
                            R.string.AccDescrGoBack
                        )
                    )
                }

                override fun onSearchCollapse() {
                }

                // Every edit, including clearing the field, is sent to the view model, which then
                // supplies the filtered list.
                override fun onTextChanged(editText: EditText) {
                    vm.searchTextChanged(editText.text.toString())
                }

                // Search cannot be opened while action mode is showing, but it can always be
                // collapsed.
                override fun canToggleSearch(): Boolean = !actionBar.isActionModeShowed
                override fun canCollapseSearch(): Boolean = true
                override fun onSearchFilterCleared(filterData: FiltersView.MediaFilterData) {
                }

            })
        searchItem?.setSearchFieldHint(LocaleController.getString("Search", R.string.Search))

        searchItem?.contentDescription = LocaleController.getString("Search", R.string.Search)
    }

    /**
     * Gives the theme engine the same set of colours as the settings screen: the window background
     * for the root view, and the background, icon, title and selector colours for the action bar.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        return arrayListOf<ThemeDescription>().apply {
            add(
                ThemeDescription(
                    fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                    Theme.key_windowBackgroundWhite
                )
            )
            add(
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
            add(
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
            add(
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
            add(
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

    private companion object
}
