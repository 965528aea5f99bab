/*
 * Renders a tappable chooser row that shows either a token (icon, name, amount with currency) or a
 * contact (name plus a UserCellForTransfer cell). Construction inflates v_choose_token, binds its
 * child views, tints the chevron in dark theme and applies theme text colors. Callers then fill
 * the row with setToken or setContact, optionally followed by setContactWallet, and pick its frame
 * style with setSealed. The bound views are nullable, so an update does nothing for a view the
 * layout does not contain.
 */
package opentelegram.presentation.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.children
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.R
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.UserCellForTransfer
import org.telegram.ui.Components.LayoutHelper

class ChooseTokenView(context: Context, set: AttributeSet?) : FrameLayout(context, set) {
    /**
     * Public so callers can reach the row's outer view; initView also attaches the click listener
     * to it.
     */
    var root: View? = null

    private var chevronImage: ImageView? = null
    private var tokenImage: ImageView? = null
    private var frame: FrameLayout? = null
    private var tokenText: TextView? = null
    private var amountText: TextView? = null

    private fun initializeView(context: Context) {
        inflate(context, R.layout.v_choose_token, this)

        this.root = findViewById(R.id.chooseTokenViewRoot)
        this.tokenImage = findViewById(R.id.chooseTokenViewImage)
        this.frame = findViewById(R.id.chooseTokenViewFrameLayout)
        this.tokenText = findViewById(R.id.chooseTokenViewTokenTitleText)
        this.amountText = findViewById(R.id.chooseTokenViewAmountText)
        this.chevronImage = findViewById(R.id.chooseTokenViewImageChevron)

        // The chevron tint is applied only here at construction, so a later theme switch needs a
        // new view before the tint changes.
        if (isDarkTheme()) {
            this.chevronImage?.colorFilter = PorterDuffColorFilter(
                context.resources.getColor(R.color.user_area_text_color),
                PorterDuff.Mode.SRC_IN,
            )
        }

        initView()
    }

    fun setSealed(isSealed: Boolean) {
        // Each of the four combinations of dark theme and sealed state maps to its own background
        // drawable.
        val backgroundId = if (isDarkTheme() and isSealed) {
            R.drawable.chooser_token_background_view_sealed_night
        } else if (!isDarkTheme() and isSealed) {
            R.drawable.chooser_token_background_view_sealed
        } else if (isDarkTheme() and !isSealed) {
            R.drawable.chooser_token_background_view_night
        } else if (!isDarkTheme() and !isSealed) {
            R.drawable.chooser_token_background_view
        } else R.drawable.chooser_token_background_view

        root?.setBackgroundResource(backgroundId)

        chevronImage?.visibility = if (isSealed) View.GONE else View.VISIBLE
    }

    fun setContactWallet(wallet: String) {
        // The wallet goes into the amount line with a leading asterisk, e.g. "abc" shows as
        // "*abc"; setContact clears this line, so call this after it.
        this.amountText?.text = "*$wallet"
    }

    fun setContact(user: TLRPC.User) {
        // The name falls back in order: "First Last" when both exist, then the first name alone,
        // the last name alone, the username, and finally "User". For example, first null and last
        // "Smith" gives "Smith".
        var name: String? = user.first_name

        if (name != null && user.last_name != null) {
            name += " ${user.last_name}"
        } else if (name == null || user.last_name != null) {
            if (name == null && user.last_name != null) {
                name = user.last_name
            } else if (name == null && user.last_name == null) {
                name = user.username
                if (name == null) name = "User"
            }
        }

        this.tokenText?.text = "$name"
        this.amountText?.text = ""

        // A contact cell from an earlier call is replaced, not stacked.
        frame?.children?.filterIsInstance<UserCellForTransfer>()?.toList()?.forEach { frame?.removeView(it) }
        frame?.addView(
            UserCellForTransfer(context, 0).apply {
                this.setData(user, "", 0)
            },
            LayoutHelper.createLinear(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER,
                0,
                2,
                0,
                0
            )
        )
    }

    fun setToken(token: UserTokenResponse) {
        this.tokenImage?.let { image ->
            ImageLoader.Builder(image.context)
                .componentRegistry {
                    add(SvgDecoder(image.context))
                }
                .build()
                .enqueue(
                    ImageRequest.Builder(image.context)
                        .data(token.icon)
                        .target(image)
                        .build()
                )
        }

        this.tokenText?.text = token.name
        // Amount and currency are joined by one space, e.g. amount 5 with currency "ABC" shows "5
        // ABC".
        this.amountText?.text = "${token.amount} ${token.currency}"
    }


    /**
     * Kotlin runs property initializers and init blocks in source order, so moving this block
     * above the fields would let their = null initializers wipe the views it binds.
     */
    init {
        this.initializeView(context)
    }

    private fun initView() {
        tokenText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        amountText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))

        this.root?.setOnClickListener { rootClicked() }
    }

    private fun rootClicked() {

    }
}
