/*
 * Shows a settings screen with two labelled check boxes, each bound to one boolean flag in
 * LocalStorage. createView sets up the action bar, inflates the layout and looks up the two label
 * and checkbox pairs. It then calls initView, which styles the labels and loads each box's state
 * from storage. A listener is attached only after that load, and it writes every later toggle back
 * under the same key. Those storage keys are the only link to other code: whatever reads the flags
 * sees the value written on the last toggle.
 */
package opentelegram.presentation.userArea.main.settings

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView

import java.util.ArrayList

import opentelegram.data.local.LocalStorage
import opentelegram.presentation.base.BaseTonWalletFragment

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

class TeegraSettingsActivity : BaseTonWalletFragment() {

    private var sendPaymentChecksText: TextView? = null
    private var sendPaymentChecksCheckBox: CheckBox? = null

    private var registrationStateText: TextView? = null
    private var registrationStateCheckBox: CheckBox? = null

    /**
     * Without a context nothing is built, and the current fragmentView is returned as is. The
     * inflated layout, not the FrameLayout, becomes the returned view. The findViewById calls run
     * on that layout, so a field stays null if its id is absent, and initView then skips that
     * control.
     */
    override fun createView(context: Context?): View {
        context ?: return fragmentView

        initActionBar()

        val frameLayout = FrameLayout(context)
        fragmentView = frameLayout
        frameLayout.setOnTouchListener { _, _ -> true }

        fragmentView = LayoutInflater.from(context)
            .inflate(R.layout.f_teegra_settings, frameLayout, false)

        fragmentView?.apply {
            sendPaymentChecksText = findViewById(R.id.teegraSettingsSendPaymentChecksText)
            sendPaymentChecksCheckBox = findViewById(R.id.teegraSettingsSendPaymentChecksCheckBox)

            registrationStateText = findViewById(R.id.teegraSettingsRegistrationStateText)
            registrationStateCheckBox = findViewById(R.id.teegraSettingsRegistrationStateCheckBox)
        }

        // initView must run after the lookups above, since it only configures fields that are
        // already non-null.
        initView()

        return fragmentView
    }

    private fun initView() {
        sendPaymentChecksText?.apply {
            setLines(1)
            isSingleLine = true
            gravity = Gravity.CENTER_HORIZONTAL
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            text = "Не отправлять чеки при трансфере"
        }

        sendPaymentChecksCheckBox?.apply {
            // The box is set from storage before its listener is attached, so loading the saved
            // state does not write it back again.
            isChecked = LocalStorage.takeBool("tonWalletDontSendPaymentChecks")

            // Each toggle stores the new state as the string "true" or "false" under the same key
            // that was read above.
            setOnCheckedChangeListener { _, isChecked ->
                LocalStorage.saveSync(
                    "tonWalletDontSendPaymentChecks",
                    isChecked.toString()
                )
            }
        }

        registrationStateText?.apply {
            setLines(1)
            isSingleLine = true
            gravity = Gravity.CENTER_HORIZONTAL
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            text = "Включить состояние регистрации"
        }

        registrationStateCheckBox?.apply {
            // The registration flag follows the same read-then-listen order and is stored as
            // "true" or "false" under its own key.
            isChecked = LocalStorage.takeBool("tonWalletEnableRegisterState")

            setOnCheckedChangeListener { _, isChecked ->
                LocalStorage.saveSync(
                    "tonWalletEnableRegisterState",
                    isChecked.toString()
                )
            }
        }
    }

    /**
     * Item id -1 closes this fragment. No other menu items are added, so every other id does
     * nothing.
     */
    private fun initActionBar() = actionBar?.apply {
        setTitle("Teegra settings")
        setBackButtonImage(R.drawable.ic_ab_back)
        setAllowOverlayTitle(true)
        setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) finishFragment()
            }
        })
    }

    /**
     * Lists the colours the theme engine re-applies on a theme change: the window background for
     * the root view, and the background, icon, title and selector colours for the action bar.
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
}
