/*
 * Shows the user's secret keys, fetched from the server, in a list. createView keeps the stock
 * action bar out of the container and inflates a layout with its own back button. It binds and
 * styles those views through initView and only then starts loadKeys. loadKeys calls getSeedKeys on
 * the IO scope and handles the outcome on the main thread. There a success fills the shared
 * adapter, and each failure kind maps to a localized toast from BaseViewModel.
 */
package opentelegram.presentation.secretKey

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.haroldadmin.cnradapter.NetworkResponse

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.secretKey.adapter.SecretKeyAdapter
import opentelegram.utils.isDarkTheme

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.utils.toast

class SecretKeyActivity : BaseFragment() {

    private var backButtonView: ImageView? = null
    private var iconImage: ImageView? = null
    private var secretKeyTitleText: TextView? = null
    private var secretTextMainText: TextView? = null
    private var keysRecycler: RecyclerView? = null

    /**
     * Created with the fragment so loadKeys can submit into it; initView attaches this same
     * instance to the recycler.
     */
    val adapter = SecretKeyAdapter()

    override fun createView(context: Context?): View? {
        if (context == null) return null

        // The action bar is not added to the container; the layout's own back image closes the
        // screen instead.
        actionBar.setAddToContainer(false)
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Back id -1 closes the screen only when onBackPressed returns true.
                if (id == -1 && onBackPressed()) {
                    finishFragment()
                }
            }
        })

        // Swallow touches so they do not reach the views underneath
        fragmentView = FrameLayout(context).apply {

            setOnTouchListener { _, _ ->
                true
            }
        }

        // Inflated against the FrameLayout for layout parameters only, since attachToRoot is
        // false; the inflated root then replaces the frame as fragmentView.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_secret_key, fragmentView as FrameLayout, false).apply {

            backButtonView = findViewById(R.id.secretImageBack)
            iconImage = findViewById(R.id.secretImageIcon)
            secretKeyTitleText = findViewById(R.id.secretTextTitle)
            secretTextMainText = findViewById(R.id.secretTextYourKey)
            keysRecycler = findViewById(R.id.secretRecycler)

            // Called inside apply so the view fields found just above are already assigned.
            initView()
        }

        // Started after initView so the adapter is attached to the recycler before any result can
        // arrive.
        loadKeys()

        return fragmentView
    }

    private fun loadKeys() {
        // Fetch on the IO scope, then update the list or show an error on the main thread
        ioScope.launch {
            val response = HttpClient
                    .client
                    .getSeedKeys(uid = userConfig.clientUserId)
            // The result is handled on the main dispatcher because submitList and toast both touch
            // the UI.
            CoroutineScope(Dispatchers.Main).launch {
                when (response) {
                    is NetworkResponse.Success -> {
                        response.body.let {
                            val secrets = it.secrets
                            // A success whose secrets are null leaves the list as it was and shows
                            // no toast.
                            if (secrets != null) {
                                secrets.toList()
                                    .let {
                                        adapter.submitList(it)
                                    }
                            }

                        }
                    }

                    is NetworkResponse.NetworkError -> {
                        // Each failure subtype has its own message: network error shows the
                        // connection text, server error the server-not-responding text, and
                        // unknown error the unknown text.
                        toast(this@SecretKeyActivity, BaseViewModel.connectionErrorMessage)
                    }

                    is NetworkResponse.ServerError -> {
                        toast(this@SecretKeyActivity, BaseViewModel.serverNotRespondMessage)
                    }

                    is NetworkResponse.UnknownError -> {
                        toast(this@SecretKeyActivity, BaseViewModel.unknownErrorMessage)
                    }
                }
            }

        }
    }

    private fun initView() {
        backButtonView?.apply {
            setOnClickListener {
                finishFragment()
            }
            setColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            background = Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector))
        }

        iconImage?.apply {
            // The night or day icon is chosen once when the view is built; isDarkTheme is not
            // checked again while the screen stays open.
            setImageResource(if (isDarkTheme()) R.drawable.ic_ton_secret_key_icon_night else R.drawable.ic_ton_secret_key_icon_day)
        }

        secretKeyTitleText?.apply {
            text = LocaleController.getString("TonHintSecretKeysTitle", R.string.TonHintSecretKeysTitle)
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            tag = Theme.key_actionBarDefaultSubtitle
        }

        secretTextMainText?.apply {
            text = LocaleController.getString("TonHintSecretKeysMainText", R.string.TonHintSecretKeysMainText)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            tag = Theme.key_actionBarDefaultSubtitle
        }

        keysRecycler?.apply {
            // The label is needed because inside apply a bare adapter names the RecyclerView's own
            // property, not the fragment's field.
            adapter = this@SecretKeyActivity.adapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * The same five entries as InProgressActivity: the root background, plus the action bar
     * background, item, title and selector colors.
     */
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
