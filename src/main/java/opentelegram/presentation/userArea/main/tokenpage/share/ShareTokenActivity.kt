/*
 * Builds the receive screen from the f_share_token layout and fills it from one token response:
 * icon, a title naming the currency, the address, and copy and share buttons. createView inflates
 * the layout and looks up the views, then initView fills the ones it found. Views the layout lacks
 * stay null and are skipped. Both buttons work on token.address and do nothing when it is null.
 */
package opentelegram.presentation.userArea.main.tokenpage.share

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.utils.toast

/**
 * Receive screen: shows the wallet address the server holds for [token], with copy and share.
 */
class ShareTokenActivity(private val token: UserTokenResponse) : BaseTonWalletFragment() {

    /**
     * Set by findViewById in createView and null before that or when the layout lacks the id.
     * Every use goes through a safe call.
     */
    private var tokenImage: ImageView? = null
    private var titleText: TextView? = null
    private var addressText: TextView? = null
    private var copyText: TextView? = null
    private var shareText: TextView? = null

    override fun createView(context: Context): View {
        createActionBar()
        fragmentView = FrameLayout(context)
        fragmentView.setOnTouchListener { _, _ -> true }
        // The FrameLayout is passed only as the parent for the layout's root parameters. With
        // attachToRoot false, the inflated view comes back unattached and becomes fragmentView.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_share_token, fragmentView as FrameLayout, false)

        tokenImage = fragmentView?.findViewById(R.id.shareTokenImage)
        titleText = fragmentView?.findViewById(R.id.shareTokenTextTitle)
        addressText = fragmentView?.findViewById(R.id.shareTokenTextAddress)
        copyText = fragmentView?.findViewById(R.id.shareTokenTextCopy)
        shareText = fragmentView?.findViewById(R.id.shareTokenTextShare)

        initView(context)
        return fragmentView!!
    }

    private fun initView(context: Context) {
        // The icon loads only when both the view and token.icon exist. The loader registers
        // SvgDecoder so that SVG icons can be drawn.
        tokenImage?.let { imageView ->
            token.icon?.let { icon ->
                ImageLoader.Builder(context).componentRegistry { add(SvgDecoder(context)) }.build().enqueue(
                    ImageRequest.Builder(context).data(icon).target(imageView).build()
                )
            }
        }
        titleText?.apply {
            // With no currency, the title is the hint followed by a trailing space.
            text = "${LocaleController.getString("TonHintWalletAddress", R.string.TonHintWalletAddress)} ${token.currency ?: ""}"
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        }
        addressText?.apply {
            // A null address shows as empty text.
            text = token.address ?: ""
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        }
        copyText?.apply {
            text = LocaleController.getString("TonHintCopy", R.string.TonHintCopy)
            setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            // A rounded 4dp background with separate normal and pressed colors.
            background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )
            setOnClickListener { copyClicked() }
        }
        shareText?.apply {
            text = LocaleController.getString("TonHintShare", R.string.TonHintShare)
            setTextColor(context.resources.getColor(R.color.account_not_activated_night))
            setOnClickListener { shareClicked() }
        }
    }

    private fun copyClicked() {
        // Without an address there is nothing to copy.
        val address = token.address ?: return
        AndroidUtilities.addToClipboard(address)
        // The toast shows only after the address is on the clipboard.
        toast(LocaleController.getString("TonHintCopied", R.string.TonHintCopied))
    }

    private fun shareClicked() {
        // Without an address there is nothing to share.
        val address = token.address ?: return
        // A plain-text ACTION_SEND shown through a chooser titled with the share hint. Without a
        // parent activity, nothing starts.
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, address)
        }
        parentActivity?.startActivity(
            Intent.createChooser(intent, LocaleController.getString("TonHintShare", R.string.TonHintShare))
        )
    }

    /**
     * Sets the back arrow, overlay title and Receive title; the back press, id -1, finishes this
     * screen.
     */
    private fun createActionBar() {
        actionBar?.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleReceive", R.string.TonTitleReceive))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // -1 is the id reported for the back button.
                    if (id == -1) finishFragment()
                }
            })
        }
    }
}
