/*
 * Shows AttachNftAdapterModel items in a RecyclerView, using one holder type per model class:
 * AttachNftAddNewModed rows get an AttachNftFirstRowCell and AttachNftModel rows get an
 * AttachNftUsualRowCell. Callers replace the whole list through submitList. RecyclerView then asks
 * getItemViewType for each position, builds a holder for that type and binds the matching item to
 * it. Every holder receives the click callback passed to the constructor.
 */
package opentelegram.presentation.userArea.nft.attachnft.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.attachnft.adapter.cells.AttachNftFirstRowCell
import opentelegram.presentation.userArea.nft.attachnft.adapter.cells.AttachNftUsualRowCell

class AttachNftAdapter(private val onClick: (NftDto) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val nftList = arrayListOf<AttachNftAdapterModel>()

    /**
     * Clears and refills the backing list, then redraws every row, since no per-item changes are
     * reported.
     */
    fun submitList(list: List<AttachNftAdapterModel>) {
        nftList.clear()
        nftList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        nftList.getOrNull(position)?.let { item ->
            when (holder) {
                is AttachNftFirstRowCell -> {
                    // An item whose class does not match the holder is skipped without binding.
                    if (item is AttachNftAddNewModed) {
                        holder.bind(item)
                    }
                }

                is AttachNftUsualRowCell -> {
                    if (item is AttachNftModel) {
                        holder.bind(item)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ADD_NEW -> AttachNftFirstRowCell(parent, onClick)
            VIEW_TYPE_USUAL -> AttachNftUsualRowCell(parent, onClick)
            else -> AttachNftUsualRowCell(parent, onClick)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // No else branch is needed because AttachNftAdapterModel is sealed, so a new subclass must
        // get a branch here.
        return when (nftList[position]) {
            is AttachNftAddNewModed -> VIEW_TYPE_ADD_NEW
            is AttachNftModel -> VIEW_TYPE_USUAL
        }
    }

    override fun getItemCount(): Int {
        return nftList.size
    }

    companion object {
        const val VIEW_TYPE_ADD_NEW = 1
        const val VIEW_TYPE_USUAL = 2
    }
}
