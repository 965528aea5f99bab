/*
 * Binds one title–value row of NFT details: the title in the submenu item color and the value in
 * the hint text color.
 */
package opentelegram.presentation.userArea.nft.details.adapter.cells

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailInfoPairModel

import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class NftDetailInfoPairCell(parent: ViewGroup): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_nft_detail_info_pair, parent, false)
) {

    private val titleTextView = itemView.findViewById<TextView>(R.id.itemNftDetailInfoPairTitle)
    private val valueTextView = itemView.findViewById<TextView>(R.id.itemNftDetailInfoPairValue)

    /**
     * Colors are read from Theme on every bind, so a recycled row picks up a theme changed since
     * the holder was created.
     */
    fun bind(model: NftDetailInfoPairModel) {
        titleTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        valueTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))

        titleTextView.text = model.title
        valueTextView.text = model.value
    }

}
