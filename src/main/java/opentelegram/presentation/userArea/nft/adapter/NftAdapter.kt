/*
 * Feeds NFTs to a RecyclerView two per row. Each item is a pair whose second slot may be null, and
 * all row holders share the one click callback.
 */
package opentelegram.presentation.userArea.nft.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import opentelegram.presentation.userArea.nft.NftDto

class NftAdapter(private val onClick: (NftDto) -> Unit) : RecyclerView.Adapter<NftViewHolder>() {

    private val nftList: ArrayList<Pair<NftDto, NftDto?>> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NftViewHolder {
        return NftViewHolder(parent, onClick)
    }

    override fun getItemCount(): Int = nftList.size

    /**
     * Replaces the whole list and redraws every row without diffing, so callers pass the full list
     * each time.
     */
    fun submitList(list: List<Pair<NftDto, NftDto?>>) {
        nftList.clear()
        nftList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: NftViewHolder, position: Int) {
        // An odd last row has a null second slot; the holder hides that view.
        holder.bind(nftList[position])
    }
}
