/*
 * Binds one block of NFT detail text, drawn in the theme's hint text color.
 */
package opentelegram.presentation.userArea.nft.details.adapter.cells

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailTextModel

import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class NftDetailTextCell(parent: ViewGroup): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_nft_detail_text, parent, false)
) {

    private val textView = itemView.findViewById<TextView>(R.id.itemNftDetailText)

    /**
     * The color is reapplied on each bind, so recycled holders follow the current theme.
     */
    fun bind(model: NftDetailTextModel) {
        textView.text = model.text
        textView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
    }

}
