/*
 * Binds one token row. It sets the background from the attached state and theme, loads the icon
 * through Coil, and splits the name into a bold, colored main part and a plain bracketed suffix.
 * It then shows the fiat balance, rate and crypto amount in the user's chosen fiat currency, and
 * wires a click that reports the token. Every text, the background, the icon request and the click
 * are set again on each bind, so a recycled row shows only the current token. The fiat currency
 * and its sign are read through checkUserFiatType and checkUserFiatSign each time they are needed.
 */
package opentelegram.presentation.userArea.tokens.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import java.math.BigDecimal

import opentelegram.data.RateUtils
import opentelegram.data.remote.dto.response.TokenCurrencyType
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.utils.FiatType
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.checkUserFiatType
import opentelegram.utils.isDarkTheme

import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class TokenHolder(
    parent: ViewGroup,
    private val onClick: (UserTokenResponse) -> Unit
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.v_token_cell, parent, false)) {

    private val root: View = itemView.findViewById(R.id.tokenCellRoot)
    private val tokenImage: ImageView = itemView.findViewById(R.id.tokenCellIcon)
    private val tokenName: TextView = itemView.findViewById(R.id.tokenCellTextName)
    private val tokenAmountFiat: TextView = itemView.findViewById(R.id.tokenCellTextAmountFiat)
    private val tokenAmountCrypt: TextView = itemView.findViewById(R.id.tokenCellTextAmountToken)
    private val tokenRate: TextView = itemView.findViewById(R.id.tokenCellTextRate)

    fun bind(tokenModel: TokenAdapterCellModel) {
        val token = tokenModel.token
        // set token background
        if (tokenModel.isAttached) {
            val color = if (isDarkTheme()) {
                itemView.context.resources.getColor(R.color.color_attached_token_bg_night)
            } else {
                itemView.context.resources.getColor(R.color.color_attached_token_bg_day)
            }
            root.setBackgroundColor(color)
        } else {
            root.background = null
            root.setBackgroundResource(
                if (isDarkTheme()) {
                    R.drawable.transaction_history_cell_background_night
                } else R.drawable.transaction_history_cell_background_day
            )
        }
        // Загружаем иконку
        val imageLoader = ImageLoader.Builder(tokenImage.context)
            .componentRegistry(
                ComponentRegistry.Builder()
                    .add(SvgDecoder(tokenImage.context)).build()
            )
            .build()

        // The loader above registers an SVG decoder so SVG icons can be drawn; a null icon is sent
        // as an empty string rather than null.
        val request = ImageRequest.Builder(tokenImage.context)
            .data(token.icon ?: "")
            .target(tokenImage)
            .build()

        // The request targets tokenImage, so the icon is set on that view once it loads.
        imageLoader.enqueue(request)
        tokenName.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        // Example: "Gold coin (GLD)" splits into "Gold coin " and "(GLD)"; a name without "("
        // stays whole in the first part.
        val tokenNameFirst = token.name?.substringBeforeLast("(") ?: ""
        // The suffix is kept only when both brackets are present. It is rebuilt with a leading "("
        // because substringAfterLast drops the delimiter.
        val tokenNameLast = if (token.name?.contains("(") == true && token.name.contains(")")) {
            "(${token.name.substringAfterLast("(")}"
        } else ""
        val spannableBuilder = SpannableStringBuilder()
        val boldSpan = StyleSpan(Typeface.BOLD)
        // Both start offsets are 0 because the builder is still empty, so the bold and color spans
        // cover exactly the first part.
        val boldTextStart = spannableBuilder.length
        val purpleColorSpan = ForegroundColorSpan(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        val purpleTextStart = spannableBuilder.length
        spannableBuilder.append(tokenNameFirst)
        spannableBuilder.setSpan(purpleColorSpan, purpleTextStart, spannableBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableBuilder.setSpan(boldSpan, boldTextStart, spannableBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The spans are end-exclusive, so this appended suffix stays outside them and shows
        // unbolded in the gray color set above.
        spannableBuilder.append(tokenNameLast)

        tokenName.text = spannableBuilder

        tokenAmountFiat.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        // Both amounts are cleared first, so a recycled row shows no earlier token's amounts.
        tokenAmountFiat.text = ""
        tokenAmountCrypt.text = ""
        // Picks the first balance whose currency matches the user's fiat type; with no match or a
        // null list, the fiat text stays empty.
        token.fiatBalanceDtos?.firstOrNull { balance ->
            when (checkUserFiatType()) {
                FiatType.RUB -> balance.currency == TokenCurrencyType.RUB
                FiatType.USD -> balance.currency == TokenCurrencyType.USD
                FiatType.EUR -> balance.currency == TokenCurrencyType.EUR
            }
        }?.let {  balance ->
            tokenAmountFiat.text = "${balance.amount}${checkUserFiatSign()}"
        }

        // The rate field is chosen by the same fiat setting as the balance above, and shown with
        // the same sign.
        val tokenAmountRate = when (checkUserFiatType()) {
            FiatType.RUB -> token.rateRub
            FiatType.USD -> token.rateUsd
            FiatType.EUR -> token.rateEur
        }
        tokenRate.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        tokenRate.text = "$tokenAmountRate${checkUserFiatSign()}"

        tokenAmountCrypt.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        // A null amount leaves the crypto text empty from the reset above.
        token.amount?.also {
            if (it.contains(".")) {
                // A dotted value that does not parse as a number is shown as received.
                if (it.toDoubleOrNull() == null) {
                    tokenAmountCrypt.text = "$it ${token.currency}"
                } else {
                    // toPlainString writes out any exponent, e.g. "1.5E-7" becomes "0.00000015",
                    // before RateUtils.formatPlainString gets it with the argument 6.
                    val correctString = BigDecimal(it).toPlainString()
                    tokenAmountCrypt.text = "${RateUtils.formatPlainString(correctString, 6)} ${token.currency}"
                }
            } else {
                // Values without a dot, such as "42", skip formatting and appear as given.
                tokenAmountCrypt.text = "${token.amount} ${token.currency}"
            }
        }

        // The listener is set on every bind, so a reused row reports the token it now shows.
        itemView.setOnClickListener {
            onClick.invoke(token)
        }
    }
}
