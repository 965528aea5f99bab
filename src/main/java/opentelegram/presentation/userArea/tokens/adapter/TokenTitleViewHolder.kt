/*
 * Renders the blockchain header row of the token list from a TokenAdapterTitleModel. It sets the
 * blockchain name text, and shows an attach icon and a highlighted background only when the model
 * is attached. Both of those visual states are reset on every bind.
 */
package opentelegram.presentation.userArea.tokens.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import opentelegram.utils.isDarkTheme

import org.telegram.messenger.R

class TokenTitleViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_token_title, parent, false)
) {

    private val root: View = itemView.findViewById(R.id.itemTokenTitleRoot)
    private val textView: TextView = itemView.findViewById(R.id.itemTokenTitleText)
    private val attachIcon: ImageView = itemView.findViewById(R.id.itemTokenTitleIcon)

    fun bind(titleModel: TokenAdapterTitleModel) {
        textView.text = titleModel.blockchainName
        textView.setTextColor(itemView.context.resources.getColor(R.color.tokens_list_blockchain_name_color))

        // The icon and the background follow the same isAttached flag, so the two always change
        // together.
        attachIcon.visibility = if (titleModel.isAttached) View.VISIBLE else View.GONE
        if (titleModel.isAttached) {
            // The highlight colour is chosen from isDarkTheme() at bind time, so a theme switch
            // takes effect only when the row is rebound.
            val color = itemView.context.resources.getColor(
                if (isDarkTheme()) R.color.color_attached_token_bg_night else R.color.color_attached_token_bg_day
            )
            root.setBackgroundColor(color)
        } else {
            // The background must be cleared here because a recycled holder would otherwise keep
            // the highlight from an earlier attached title.
            root.background = null
        }
    }
}
