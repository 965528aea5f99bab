/*
 * Shows a mixed list of NFT detail rows in a RecyclerView. Each NftDetailAdapterModel subtype maps
 * to a view-type number, and that number picks the cell class to create. Binding then pairs cell
 * and model again by their types. The whole list is replaced through submitList. The image cell is
 * handed onSetAvatarClick so its button can report a saved file path.
 */
package opentelegram.presentation.userArea.nft.details.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import opentelegram.presentation.userArea.nft.details.adapter.cells.NftDetailImageCell
import opentelegram.presentation.userArea.nft.details.adapter.cells.NftDetailInfoPairCell
import opentelegram.presentation.userArea.nft.details.adapter.cells.NftDetailTextCell
import opentelegram.presentation.userArea.nft.details.adapter.cells.NftDetailTitleCell
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailAdapterModel
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailImageModel
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailInfoPairModel
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailTextModel
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailTitleModel

class NftDetailsAdapter(private val onSetAvatarClick: (String) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the adapter's own copy of the rows; submitList copies the caller's elements into it.
     */
    private val details = arrayListOf<NftDetailAdapterModel>()

    fun submitList(list: List<NftDetailAdapterModel>) {
        details.clear()
        details.addAll(list)
        // No diff is computed, so every visible row is rebound after each submit.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end is ignored, and a holder whose model type does not match is left
        // unbound.
        val model = details.getOrNull(position) ?: return
        when (holder) {
            is NftDetailImageCell -> if (model is NftDetailImageModel) holder.bind(model)
            is NftDetailTitleCell -> if (model is NftDetailTitleModel) holder.bind(model)
            is NftDetailTextCell -> if (model is NftDetailTextModel) holder.bind(model)
            is NftDetailInfoPairCell -> if (model is NftDetailInfoPairModel) holder.bind(model)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            // These numbers must match getItemViewType: 1 image, 2 title, 3 text, 4 info pair. Any
            // other value falls back to a text cell.
            1 -> NftDetailImageCell(parent, onSetAvatarClick)
            2 -> NftDetailTitleCell(parent)
            3 -> NftDetailTextCell(parent)
            4 -> NftDetailInfoPairCell(parent)
            else -> NftDetailTextCell(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // This when is used as a value without an else, so NftDetailAdapterModel must be a sealed
        // type with all its subtypes listed here. A new subtype needs a number here and a cell in
        // onCreateViewHolder.
        return when(details[position]) {
            is NftDetailImageModel -> 1
            is NftDetailTitleModel -> 2
            is NftDetailTextModel -> 3
            is NftDetailInfoPairModel -> 4
        }
    }

    override fun getItemCount(): Int {
        return details.size
    }
}
