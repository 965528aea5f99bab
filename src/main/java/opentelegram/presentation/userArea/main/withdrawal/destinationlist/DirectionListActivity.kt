/*
 * Shows a searchable list of fiat directions for one token, grouped under currency title rows, and
 * routes a tap either to a deposit or withdrawal screen or back to a caller-supplied callback.
 * createView builds the action bar with its search field, inflates the layout, wires the recycler
 * and loading shimmer, registers view-model observers and only then asks the view model to load
 * directions for the given type and slug. Both the full list and the search-filtered list feed the
 * same submit path, so whichever emits last is what the adapter shows. Observers are registered
 * forever and stay attached until onFragmentDestroy removes them.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.deposit.DepositActivity
import opentelegram.presentation.userArea.main.withdrawal.WithdrawalActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.DirectionAdapter
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.DirectionBaseCellModel
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.DirectionCellModel
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.DirectionTitleModel
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.toDirectionCellModel
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.toFiatDirection
import opentelegram.utils.CrashlyticsLog

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Adapters.FiltersView
import org.telegram.ui.Components.FlickerLoadingView
import org.telegram.utils.toast

class DirectionListActivity(
    private val type: DirectionListType,
    private val tokenSlug: String,
    private val token: UserTokenResponse? = null,
    private val selectedDirectionCallback: ((FiatDirection) -> Unit)? = null
) : BaseTonWalletFragment() {
    /**
     * The view model is scoped to the current user's client id.
     */
    private val vm = DirectionListViewModel(userConfig.clientUserId)

    /**
     * The adapter reports taps through onDirectionClick with the tapped cell model.
     */
    private val directionsAdapter = DirectionAdapter(::onDirectionClick)
    private var directionsRecycler: RecyclerView? = null
    private var directionsShimmer: FlickerLoadingView? = null

    private var searchItem: ActionBarMenuItem? = null

    override fun createView(context: Context): View {
        createActionBar()

        fragmentView = FrameLayout(context).also { it.setOnTouchListener { _, _ -> true } }

        // Inflating with attachToRoot false means the FrameLayout only supplies layout params;
        // fragmentView ends up as the inflated layout, not the frame.
        fragmentView = LayoutInflater.from(context).inflate(
            R.layout.f_direction_list,
            (fragmentView as FrameLayout),
            false
        )
        fragmentView?.let {
            directionsRecycler = it.findViewById(R.id.directionListRecycler)
            directionsShimmer = it.findViewById(R.id.directionListShimmer)
        }

        // Adapter and observers are set up before viewCreated so that data the view model posts
        // has a recycler and observer ready to receive it.
        initView()
        initObservers()

        vm.viewCreated(type, tokenSlug)

        return fragmentView!!
    }

    /**
     * Without a callback the type picks the next screen; with one, this screen closes first and
     * the chosen direction is handed back to the caller.
     */
    private fun onDirectionClick(model: DirectionCellModel) {
        val direction = model.toFiatDirection()
        if (selectedDirectionCallback == null) {
            when (type) {
                DirectionListType.DEPOSIT -> {
                    presentFragment(
                        DepositActivity(direction, tokenSlug, token),
                        true
                    )
                }
                DirectionListType.WITHDRAWAL -> {
                    presentFragment(
                        WithdrawalActivity(direction, tokenSlug, token),
                        true
                    )
                }
            }
        } else {
            selectedDirectionCallback?.let {
                finishFragment()
                it(direction)
            }
        }
    }

    /**
     * observeForever is not bound to the fragment lifecycle, so every observer added here must be
     * removed in destroyObservers or it keeps this fragment alive.
     */
    private fun initObservers() = with(vm) {
        toastMessage.observeForever(toastObserver)

        directions.observeForever(directionsObserver)
        filteredDirections.observeForever(filteredDirectionsObserver)
    }

    private fun destroyObservers() = with(vm) {
        toastMessage.removeObserver(toastObserver)

        directions.removeObserver(directionsObserver)
        filteredDirections.removeObserver(filteredDirectionsObserver)
    }

    override fun onFragmentDestroy() {
        destroyObservers()

        super.onFragmentDestroy()
    }

    private val toastObserver = Observer<String> {
        toast(this@DirectionListActivity, it)
    }

    private val directionsObserver = Observer<List<FiatDirection>> {
        submitDirections(it)
    }

    /**
     * A null filtered list is ignored, leaving the currently shown list in place.
     */
    private val filteredDirectionsObserver = Observer<List<FiatDirection>> {
        it?.let {
            submitDirections(it)
        }
    }

    /**
     * Builds one flat list of title rows and direction cells, hides the shimmer and submits it; an
     * empty list is logged but still submitted, which clears the list.
     */
    private fun submitDirections(list: List<FiatDirection>) {
        if (list.isEmpty()) {
            CrashlyticsLog.log("DirectionListActivity", "submitDirections")
        }

        // Title rows and cell models share one list.
        val directionsWithTitles = arrayListOf<DirectionBaseCellModel>()

        // groupBy keeps currencies in first-seen order and items in their original order, so
        // currencies USD, EUR, USD give title USD, cell, cell, title EUR, cell.
        list.groupBy { it.currency }.forEach { (_, directions) ->
            directions.firstOrNull()?.currency?.let {
                directionsWithTitles.add(DirectionTitleModel(title = it.toString()))
            }

            val cells = directions.map { it.toDirectionCellModel() }

            directionsWithTitles.addAll(cells)
        }

        // The shimmer is hidden on the first submission, even when it is empty.
        directionsShimmer?.visibility = View.GONE

        directionsAdapter.submitList(directionsWithTitles)
    }

    private fun initView() {
        directionsRecycler?.let {
            it.adapter = directionsAdapter
            it.layoutManager = LinearLayoutManager(it.context)
        }

        directionsShimmer?.let {
            // placeholder layout type for the loading shimmer
            it.setViewType(203)
            it.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            it.visibility = View.VISIBLE
            // Fades the shimmer in over 150 ms while directions load.
            it.animate()?.alpha(1f)?.setDuration(150)?.start()
        }
    }

    private fun createActionBar() {
        actionBar?.apply {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleDirectionList", R.string.TonTitleDirectionList))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Id -1 closes the screen; other ids are ignored.
                    if (id == -1)
                        finishFragment()
                }
            })
        }

        // Adds a search menu item (id 0) whose listener forwards text changes to the view model.
        searchItem = actionBar?.createMenu()
            ?.addItem(0, R.drawable.ic_ab_search)
            ?.setIsSearchField(true, true)
            ?.setActionBarMenuItemSearchListener(object : ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                override fun onSearchExpand() {
                    actionBar?.setBackButtonContentDescription(
                        LocaleController.getString(
                            "AccDescrGoBack",
                            R.string.AccDescrGoBack
                        )
                    )
                }

                override fun onTextChanged(edittext: EditText?) {
                    if (edittext == null) return

                    // Lowercasing here hands the view model case-normalized text, so its matching
                    // does not depend on what the user typed.
                    val text = edittext.text.toString().lowercase()

                    this@DirectionListActivity.vm.searchTextChanged(text)
                }

                override fun canToggleSearch(): Boolean {
                    // Search can be toggled only while action mode is not showing; with no action
                    // bar this returns false.
                    return actionBar?.isActionModeShowed == false
                }

                override fun onSearchCollapse() {
                }

                override fun onSearchFilterCleared(filterData: FiltersView.MediaFilterData?) {
                }

                override fun canCollapseSearch(): Boolean {
                    return true
                }
            })

        searchItem?.setSearchFieldHint(LocaleController.getString("Search", R.string.Search))
        searchItem?.contentDescription = LocaleController.getString("Search", R.string.Search)
    }

    /**
     * Lists the colours the theme system should apply to the fragment background and to the action
     * bar's background, icons, title and selector.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription>? {
        val themeDescriptions = ArrayList<ThemeDescription>()

        themeDescriptions.add(
            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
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

        return themeDescriptions
    }
}
