package opentelegram.presentation.userArea

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import java.util.ArrayList
import opentelegram.TestModeInteractor
import opentelegram.presentation.inprogress.InProgressActivity
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.register.checkCode.CheckCodeRoutes
import opentelegram.presentation.userArea.main.selectfiat.SelectFiatTypeActivity
import opentelegram.presentation.userArea.main.settings.TeegraSettingsActivity
import opentelegram.presentation.userArea.main.story.TransactionHistoryActivity
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenu
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.ScrollSlidingTextTabStrip

class UserAreaActivity : BaseFragment() {

    //region Menu
    private var menu: ActionBarMenu? = null
    private var notificationItem: ActionBarMenuItem? = null
    private var otherItem: ActionBarMenuItem? = null

    //endregion

    // Scroll page
    internal var scrollSlidingTextTabStrip: ScrollSlidingTextTabStrip? = null

    /**
     * selectedType starts at 0 until it is assigned.
     */
    inner class ViewPage(context: Context) : FrameLayout(context) {
        var layoutManager: LinearLayoutManager? = null

        var selectedType = 0

        var fragmentView: View? = null
    }

    //region Init
    private fun initActionBar() {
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
        // Adds 44dp to the action bar's standard height.
        actionBar.setExtraHeight(AndroidUtilities.dp(44f))
        actionBar.setAllowOverlayTitle(false)
        // The bar is not added to the parent container, so this fragment has to place it in its
        // own layout.
        actionBar.setAddToContainer(false)
        actionBar.setClipContent(true)

        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Ids here must match those given to addItem/addSubItem in both menu builders. -1
                // is the back button, and any other id, including search 0 and overflow 10, falls
                // through to InProgressActivity.
                when (id) {
                    -1 -> this@UserAreaActivity.finishFragment()
                    // Id 11 is the top-level notification item, not an overflow sub item.
                    11 -> this@UserAreaActivity.presentFragment(TransactionHistoryActivity())
                    // The secret key is reached through CheckCodeActivity with the SECRET_KEY
                    // route, not opened directly.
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

        menu = actionBar.createMenu()
        createDefaultMenu()
    }

    private fun createDefaultMenu() {
        // The menu is created in initActionBar, so calling a builder before that does nothing.
        if (menu == null) {
            return
        }
        // Both builders rebuild the whole menu and reassign notificationItem and otherItem, so
        // those fields always point at the items currently shown and not at cleared ones.
        menu?.clearItems()

        notificationItem =
            menu?.addItem(11, R.drawable.ic_ton_menu_item_notification)

        // Id 10 is the overflow anchor. Its sub items carry the ids handled in the click listener.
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

            // The settings entry, id 9, is added only when test mode is available. The click
            // handler still maps 9, so the check here is what hides it.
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
     * This is the same menu as createDefaultMenu with a search item, id 0, added first. Changes to
     * the overflow sub items have to be made in both places.
     */
    private fun createTokensPageMenu() {
        if (menu == null) {
            return
        }
        menu?.clearItems()

        // The search listener reads notificationItem and otherItem when it is called, not when it
        // is created, so it picks up the items assigned further down in this rebuild.
        val searchButton = menu
            ?.addItem(0, R.drawable.ic_ab_search)
            ?.setIsSearchField(true)
            ?.setActionBarMenuItemSearchListener(object :
                ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                override fun onSearchCollapse() {
                    notificationItem?.visibility = View.VISIBLE
                    otherItem?.visibility = View.VISIBLE
                    // Collapsing the search resets the filter with an empty query, so no filtered
                    // state survives once the field closes.
                    searchTextChanged("")
                }

                override fun onSearchExpand() {
                    notificationItem?.visibility = View.GONE
                    otherItem?.visibility = View.GONE
                }

                override fun onTextChanged(editText: EditText) {
                    searchTextChanged(editText.text.toString())
                }
            })
        searchButton?.setSearchFieldHint(LocaleController.getString("Search", R.string.Search))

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
        val themeDescriptions = ArrayList<ThemeDescription>()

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

        // FLAG_CHECKTAG lets the active and inactive text entries share one container. Each
        // applies only to TextViews whose tag matches its key.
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
        // The selector drawable is themed directly, without a target view.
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
     * These states are private to the fragment, and the sealed hierarchy limits them to the three
     * objects below.
     */
    private sealed class ScreenState

    private object DefaultState : ScreenState()

    private object RegisterState : ScreenState()

    private object ServerIsDownState : ScreenState()

    companion object
}
