/*
 * Shows a screen with one button that registers the current user as a partner and displays the
 * returned partner key. createView sets up the action bar, inflates the layout and hands the
 * button to initView, whose click handler calls becomePartner. That request runs on ioScope and
 * then switches to the main dispatcher. There, success opens showCodeDialog and each error type
 * shows its own toast. The dialog can copy the key to the clipboard, and getThemeDescriptions
 * lists the colour keys for the root view and the action bar.
 */
package opentelegram.presentation.userArea.main.partners

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.base.BaseViewModel

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.utils.toast

class PartnersPageActivity : BaseTonWalletFragment() {

    private var becomePartnerText: TextView? = null

    /**
     * Without a context nothing is built and the current fragmentView is returned as it is.
     * becomePartnerText must be looked up before initView runs, because initView styles nothing
     * while it is null.
     */
    override fun createView(context: Context?): View {
        if (context == null) return fragmentView
        initActionBar()
        fragmentView = FrameLayout(context)
        fragmentView?.setOnTouchListener { _, _ -> true }

        // The FrameLayout is passed only as the layout parent with attachToRoot false, so the
        // inflated view itself becomes fragmentView.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_partners, fragmentView as FrameLayout, false)
        becomePartnerText = fragmentView?.findViewById(R.id.partnersTextBecome)

        initView()
        return fragmentView
    }

    private fun initView() {
        becomePartnerText?.let {
            // Rounded background with a 4 dp radius that switches to the pressed colour while
            // touched; the text is kept to one centred line, ellipsized at the end.
            it.background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )

            it.setLines(1)
            it.setSingleLine(true)
            it.gravity = Gravity.CENTER_HORIZONTAL
            it.ellipsize = TextUtils.TruncateAt.END
            it.gravity = Gravity.CENTER
            it.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            it.typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            it.text = LocaleController.getString("TonHintPartnersBecomePartner", R.string.TonHintPartnersBecomePartner)
            it.setOnClickListener { becomePartner() }
        }
    }

    private fun becomePartner() {
        // The network call runs on ioScope so the main thread is not blocked. The result is then
        // handled on Dispatchers.Main because dialogs and toasts touch views.
        ioScope.launch {
            val response = HttpClient.client.registerPartner(uid = userConfig.clientUserId)
            CoroutineScope(Dispatchers.Main).launch {
                // Success passes the body's partnerKey to the dialog, while server, network and
                // unknown errors each map to a fixed message from BaseViewModel.
                when (response) {
                    is NetworkResponse.Success -> {
                        showCodeDialog(response.body.partnerKey)
                    }
                    is NetworkResponse.ServerError -> {
                        toast(this@PartnersPageActivity, BaseViewModel.serverNotRespondMessage)
                    }
                    is NetworkResponse.NetworkError -> {
                        toast(this@PartnersPageActivity, BaseViewModel.connectionErrorMessage)
                    }
                    is NetworkResponse.UnknownError -> {
                        toast(this@PartnersPageActivity, BaseViewModel.unknownErrorMessage)
                    }
                }
            }
        }
    }

    /**
     * The message shows the code as plain text, with a copy button and a cancel button.
     */
    fun showCodeDialog(code: String) {
        // If fragmentView has no context, the method returns without showing a dialog.
        val context = fragmentView.context ?: return
        val builder = AlertDialog.Builder(context)
        builder.setTitle(LocaleController.getString("TonHintPartnersPartnerCode", R.string.TonHintPartnersPartnerCode))
        builder.setMessage(code)
        // Copies the exact code string and confirms with a toast; the negative button has a null
        // listener, so it only dismisses the dialog.
        builder.setPositiveButton(LocaleController.getString("TonHintCopy", R.string.TonHintCopy)) { _, _ ->
            AndroidUtilities.addToClipboard(code)
            toast(this, LocaleController.getString("TonHintCopied", R.string.TonHintCopied))
        }
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        showDialog(builder.create())
    }

    private fun initActionBar() {
        actionBar?.let {
            it.setTitle(LocaleController.getString("TonTitlePartners", R.string.TonTitlePartners))
            it.setBackButtonImage(R.drawable.ic_ab_back)
            it.setAllowOverlayTitle(true)
            it.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Only item id -1 closes the fragment; any other id is ignored.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    /**
     * Builds a new list on each call. The first entry themes the root view's background, and the
     * rest theme the action bar's background, icons, title and selector.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val arrayList = ArrayList<ThemeDescription>()

        arrayList.add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
        arrayList.add(ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        arrayList.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
        arrayList.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
        arrayList.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))

        return arrayList
    }
}
