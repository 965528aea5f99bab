/*
 * Holds the add-new row of the token list. On each bind it picks the button background for the
 * current theme, sets the localized label and wires the click to the optional callback passed in
 * by TokenAdapter.
 */
package opentelegram.presentation.userArea.tokens.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import opentelegram.utils.isDarkTheme

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class TokenAddNewHolder(
    parent: ViewGroup,
    private val onClickListener: (() -> Unit)?
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_token_add_new, parent, false)){

    private val textView: TextView = itemView.findViewById(R.id.tokenAddNewText)

    /**
     * The model carries no data; it only selects this bind overload.
     */
    fun bind(model: TokenAdapterAddNewModel) {
        textView?.also {
            it.setBackgroundResource(
                if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
                else R.drawable.round_corner_ton_button_background
            )
            it.text = LocaleController.getString("TonHintTokenOptionsAdd", R.string.TonHintTokenOptionsAdd)
            it.setOnClickListener {
                // With no callback the tap does nothing.
                onClickListener?.invoke()
            }
        }
    }
}
