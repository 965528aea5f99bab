/*
 * Binds one token row on the options screen: an icon loaded by Coil with SVG support, a name split
 * into a bold main part and a plain bracketed suffix, the rate in the user's fiat currency, an
 * enable switch and an attach icon. Both controls change the UserTokenResponse inside the model
 * directly and then report the new value through the constructor callbacks. The list data
 * therefore reflects taps without a resubmit. The attach icon is visible only while the token is
 * enabled, and it is tinted while the token is attached.
 */
package opentelegram.presentation.userArea.tokens.tokenoptions.adapter

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.checkUserFiatType
import opentelegram.utils.FiatType
import opentelegram.utils.isDarkTheme

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.TextCheckCell
import org.telegram.ui.Components.LayoutHelper

class TokenOptionHolder(
    parent: ViewGroup,
    private val onEnabledListener: (UserTokenResponse, Boolean) -> Unit,
    private val onAttachedListener: (UserTokenResponse, Boolean) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.v_token_option_cell, parent, false)
) {
    private val tokenImage: ImageView = itemView.findViewById(R.id.tokenOptionCellIcon)
    private val tokenName: TextView = itemView.findViewById(R.id.tokenOptionCellTextName)
    private val tokenRate: TextView = itemView.findViewById(R.id.tokenOptionCellTextRate)
    private val frame: FrameLayout = itemView.findViewById(R.id.tokenOptionCellFrame)
    private val attachImage: ImageView = itemView.findViewById(R.id.tokenOptionCellImageAttach)
    private val divider: View = itemView.findViewById(R.id.tokenOptionCellDivider)
    /**
     * The switch is built in code and added to frame once in init, so it stays with this holder
     * across rebinds.
     */
    private val checkCell = TextCheckCell(parent.context).apply {
        setDivider(true)
    }

    init {
        frame.addView(checkCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
    }

    fun bind(tokenModel: TokenAdapterCellModel, isFirst: Boolean) {
        // The divider separates rows, so it is hidden above the first row only.
        divider.visibility = if (!isFirst) View.VISIBLE else View.GONE

        val token = tokenModel.token

        // A new ImageLoader with an SvgDecoder is built on every bind so that SVG icons decode.
        // The request loads token.icon straight into tokenImage.
        ImageLoader.Builder(tokenImage.context).componentRegistry {
            add(SvgDecoder(tokenImage.context))
        }.build().enqueue(
            ImageRequest.Builder(tokenImage.context).data(token.icon).target(tokenImage).build()
        )

        tokenName.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))

        // For "Toncoin (TON)", main is "Toncoin " and secondary is "(TON)". A name with no "("
        // stays whole as main, and a null name gives empty text. A name with "(" but no ")" shows
        // only the part before the last "(".
        val mainTokenName = token.name?.substringBeforeLast("(") ?: ""
        val secondaryTokenName = if (token.name?.contains("(") == true && token.name?.contains(")") == true) {
            "(${token.name?.substringAfterLast("(")}"
        } else ""

        tokenName.text = buildSpannedString {
            bold {
                color(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)) {
                    append(mainTokenName)
                }
            }
            append(secondaryTokenName)
        }

        // The when covers every FiatType with no else branch, so adding a currency needs a new
        // branch here.
        val rate = when (checkUserFiatType()) {
            FiatType.RUB -> token.rateRub
            FiatType.USD -> token.rateUsd
            FiatType.EUR -> token.rateEur
        }
        tokenRate.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        // The currency sign from checkUserFiatSign is appended directly after the rate text, with
        // no space.
        tokenRate.text = rate + checkUserFiatSign()

        // The tint marks an attached token. Clearing it in the other branch removes a tint left
        // over from a recycled row.
        if (tokenModel.token.isAttached) {
            attachImage.setColorFilter(
                PorterDuffColorFilter(
                    attachImage.context.resources.getColor(
                        if (isDarkTheme()) R.color.user_area_text_color else R.color.custom_input_background
                    ),
                    PorterDuff.Mode.SRC_IN
                )
            )
        } else attachImage.clearColorFilter()
        // The attach icon is offered only for enabled tokens, and the switch handler below keeps
        // this in step.
        attachImage.visibility = if (tokenModel.token.isEnabled) View.VISIBLE else View.GONE

        checkCell.setTextAndCheck(
            LocaleController.getString("ShowTranslateButton", R.string.ShowTranslateButton),
            tokenModel.token.isEnabled,
            false
        )

        // The listeners are replaced on every bind and capture this tokenModel, so taps act on the
        // row's current item. The new state is derived from the model rather than the switch and
        // is written back before the callback.
        checkCell.setOnClickListener {
            val isChecked = !tokenModel.token.isEnabled
            checkCell.setChecked(isChecked)
            attachImage.visibility = if (isChecked) View.VISIBLE else View.GONE
            tokenModel.token.isEnabled = isChecked
            onEnabledListener(tokenModel.token, isChecked)

            // Сброс признака "Прикрепить"
            tokenModel.token.isAttached = false
            // Only the local attached flag and the tint are cleared on an enable change. No attach
            // callback is sent for it.
            attachImage.clearColorFilter()
        }

        attachImage.setOnClickListener {
            // The toggle reads the model flag, which the switch handler may have cleared. So the
            // first attach tap after a switch tap always attaches.
            tokenModel.token.isAttached = !tokenModel.token.isAttached
            onAttachedListener(tokenModel.token, tokenModel.token.isAttached)

            if (tokenModel.token.isAttached) {
                attachImage.setColorFilter(PorterDuffColorFilter(
                    attachImage.context.resources.getColor(
                        if (isDarkTheme()) R.color.user_area_text_color else R.color.custom_input_background
                    ),
                    PorterDuff.Mode.SRC_IN
                ))
            } else attachImage.clearColorFilter()
        }
    }
}
