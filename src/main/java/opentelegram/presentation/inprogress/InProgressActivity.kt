/*
 * Shows a static placeholder screen with a themed title and a localized wait hint. createView sets
 * up the action bar first and builds a touch-consuming FrameLayout. It then inflates the layout
 * against that frame and binds the hint text. getThemeDescriptions lists the colors the theme
 * editor may recolor on the root view and the action bar.
 */
package opentelegram.presentation.inprogress

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import java.util.ArrayList

import opentelegram.presentation.base.BaseTonWalletFragment

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

class InProgressActivity : BaseTonWalletFragment() {

    private var textWait: TextView? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun createView(context: Context?): View {
        if (context == null) {
            // Without a context nothing can be inflated, so whatever view is already stored,
            // possibly null, is returned.
            return fragmentView
        }

        initActionBar()

        // Swallow touches so they do not reach the views underneath
        fragmentView = FrameLayout(context).apply {
            setOnTouchListener { _, _ ->
                true
            }
        }

        // The FrameLayout is passed only as the parent for layout parameters; with attachToRoot
        // false, the inflated root is returned and becomes fragmentView in its place.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_inprogress, fragmentView as FrameLayout, false)
        textWait = fragmentView?.findViewById(R.id.inProgressText)
        // Runs after findViewById so textWait is already set; if the id is absent, textWait stays
        // null and initView does nothing.
        initView()

        return fragmentView
    }

    private fun initView() {
        textWait?.apply {
            text = LocaleController.getString("TonHintInProgress", R.string.TonHintInProgress)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        }
    }

    private fun initActionBar() {
        actionBar?.apply {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleInProgress", R.string.TonTitleInProgress))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // The action bar reports its back button as id -1; any other id is ignored.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        return arrayListOf<ThemeDescription>().apply {
            add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
            add(ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
            add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
            add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
            add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))
        }
    }

}
