/*
 * Shows a full-screen screen that asks the user either to confirm the fee payment or to close, and
 * reports the choice through the constructor callback. createView sets up the action bar, inflates
 * the layout, and looks up four text views into fields. initView then colors those views, fills in
 * their text and wires their clicks. Confirm and close each finish the fragment and then invoke
 * the callback with true or false, while the action bar back item only finishes it.
 * getThemeDescriptions lists the root and action bar colors that the theme system should repaint.
 */
package opentelegram.presentation.userArea.main.gasrequired

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

class GasRequiredActivity(
    private val confirmAutoGasCallback: (Boolean) -> Unit
) : BaseTonWalletFragment() {

    private var titleText: TextView? = null
    private var messageText: TextView? = null
    private var confirmText: TextView? = null
    private var closeText: TextView? = null

    override fun createView(context: Context?): View {
        // With no context nothing is built, and whatever fragmentView already holds is returned.
        return if (context == null) {
            fragmentView
        } else {
            initActionBar()

            // Consume touches so they don't reach views underneath
            fragmentView = FrameLayout(context).apply {
                setOnTouchListener { _, _ -> true }
            }

            // The FrameLayout only supplies the parent for resolving layout params; with
            // attachToRoot false, the inflated layout replaces it as fragmentView.
            fragmentView =
                LayoutInflater.from(context).inflate(
                    R.layout.f_gas_required,
                    fragmentView as FrameLayout?,
                    false
                )

            fragmentView?.apply {
                findViewById<ImageView>(R.id.gasRequiredImage)
            }
            // A missing id gives null here, and the nullable fields then make initView skip that
            // view through its ?.apply blocks.
            titleText = fragmentView?.findViewById(R.id.gasRequiredTitle)
            messageText = fragmentView?.findViewById(R.id.gasRequiredText)
            confirmText = fragmentView?.findViewById(R.id.gasRequiredTextConfirm)
            closeText = fragmentView?.findViewById(R.id.gasRequiredTextClose)

            // This must follow the lookups, because initView styles the views only through these
            // fields and would find them all null before.
            initView()

            fragmentView
        }
    }

    /**
     * Finishes the fragment and then reports false, so the caller hears of the choice only after
     * the screen has been asked to close.
     */
    private fun close() {
        // The callback type is non-null, so this block always runs.
        confirmAutoGasCallback?.run {
            finishFragment()
            this.invoke(false)
        }

    }

    /**
     * Mirrors close but reports true, which tells the caller the user accepted the fee.
     */
    private fun confirm() {
        confirmAutoGasCallback?.run {
            finishFragment()
            this.invoke(true)
        }

    }

    private fun initView() {
        titleText?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            text = LocaleController.getString("TonGasFeeRequiredTitle", R.string.TonGasFeeRequiredTitle)
        }
        messageText?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            text = LocaleController.getString("TonGasFeeRequiredText", R.string.TonGasFeeRequiredText)
        }

        confirmText?.apply {
            // Builds a selector with 4dp rounded corners that switches from the add-button color
            // to the pressed color while touched.
            background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )
            setLines(1)
            setSingleLine(true)
            gravity = Gravity.CENTER_HORIZONTAL
            ellipsize = TextUtils.TruncateAt.END
            // This overrides the CENTER_HORIZONTAL set two lines up, so the label is centered both
            // horizontally and vertically.
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                14f
            )
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            text = LocaleController.getString("TonActionConfirmPayment", R.string.TonActionConfirmPayment)
            setOnClickListener { confirm() }
        }

        closeText?.apply {
            // The drawable is picked once from isDarkTheme when the view is built, and this button
            // is absent from getThemeDescriptions.
            setBackgroundResource(
                if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
                else R.drawable.round_corner_ton_button_background
            )
            text = LocaleController.getString("TonBtnClose", R.string.TonBtnClose)
            setOnClickListener { close() }
        }
    }

    private fun initActionBar() {
        actionBar?.apply {
            setTitle(LocaleController.getString("TonTitleGasRequired", R.string.TonTitleGasRequired))

            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            // Only item id -1 is handled, and it finishes the fragment without invoking the
            // callback, so the caller gets no result on this path.
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(i: Int) {
                    if (i == -1) {
                        finishFragment()
                    }
                }
            })

        }
    }


    /**
     * Covers only the root background and the action bar, so colors that initView sets directly on
     * the text views are read just once.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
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
