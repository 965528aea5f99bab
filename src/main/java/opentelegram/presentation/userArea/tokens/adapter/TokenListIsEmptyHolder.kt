/*
 * Shows the empty-state message row of the token list, inflating a layout with one TextView when
 * the holder is created.
 */
package opentelegram.presentation.userArea.tokens.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

internal class TokenListIsEmptyHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_token_list_empty, parent, false)
) {

    private val textView: TextView = itemView.findViewById(R.id.tokenListEmptyText)

    /**
     * The colour and the text are read again on every bind, so a rebound row picks up the Theme
     * colour that is current at that moment.
     */
    fun bind() {
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
        textView.text =
            LocaleController.getString("TonHintTokenListIsEmpty", R.string.TonHintTokenListIsEmpty)
    }
}
