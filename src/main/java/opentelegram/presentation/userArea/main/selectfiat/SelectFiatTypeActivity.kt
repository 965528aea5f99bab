/*
 * Builds a plain vertical list of check cells, one per FiatType in enum order. Each cell is marked
 * from the fiat type stored when the screen is constructed. A tap goes to fiatSelected, which
 * reads the stored type again at that moment and compares it with the tapped one.
 */
package opentelegram.presentation.userArea.main.selectfiat

import android.content.Context
import android.view.View
import android.widget.LinearLayout

import java.util.ArrayList

import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.utils.FiatType
import opentelegram.utils.TonLocaleUtils

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Cells.TextCheckCell

/**
 * Lists the fiat currencies with the current one checked. A tap stores the choice, asks for the
 * balance in the new currency and closes the screen.
 */
class SelectFiatTypeActivity : BaseTonWalletFragment() {

    /**
     * Computed once, at construction. At most one currency equals the stored type and is marked,
     * and the marks do not change while the screen is open.
     */
    private val currencies = FiatType.values().map {
        FiatCurrencyModel(it, it.name, it == TonLocaleUtils.getUserFiatType())
    }

    override fun createView(context: Context): View {
        initActionBar()
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        // Returning true consumes any touch that no cell takes, so it does not reach views behind
        // this screen.
        list.setOnTouchListener { _, _ -> true }
        currencies.forEachIndexed { index, model ->
            list.addView(TextCheckCell(context).apply {
                // The third argument is true for every row but the last. With three currencies,
                // rows 0 and 1 get true and row 2 gets false.
                setTextAndCheck(model.name, model.isSelected, index < currencies.lastIndex)
                setOnClickListener { fiatSelected(model) }
            })
        }
        fragmentView = list
        return fragmentView
    }

    private fun fiatSelected(model: FiatCurrencyModel) {
        // Picking the currency already stored skips both the store and the repository notice, and
        // only closes the screen.
        if (model.type != TonLocaleUtils.getUserFiatType()) {
            TonLocaleUtils.fiatCurrencySelected(model.type)
            RepositoryServiceLocator.notificationRepo.fiatTypeChanged()
        }
        finishFragment()
    }

    private fun initActionBar() = actionBar?.apply {
        setTitle(LocaleController.getString("TonMenuOptionFiatCurrency", R.string.TonMenuOptionFiatCurrency))
        setBackButtonImage(R.drawable.ic_ab_back)
        setAllowOverlayTitle(true)
        setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // -1 is the id reported for the back button.
                if (id == -1) finishFragment()
            }
        })
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> = arrayListOf<ThemeDescription>().apply {
        add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
        add(ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
        add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
    }
}
