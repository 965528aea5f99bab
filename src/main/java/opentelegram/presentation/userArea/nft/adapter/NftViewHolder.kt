/*
 * Binds one row of up to two NFT views. Each slot is shown or hidden based on its pair entry,
 * filled with the NFT's name and image, and linked to the shared click callback.
 */
package opentelegram.presentation.userArea.nft.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.view.NftView

import org.telegram.messenger.R

class NftViewHolder(parent: ViewGroup, private val onClick: (NftDto) -> Unit) :
    RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.v_nft_pair_cell, parent, false)
    ) {

    private val firstNftView: NftView = itemView.findViewById(R.id.nftPairFirstNftView)
    private val secondNftView: NftView = itemView.findViewById(R.id.nftPairSecondNftView)

    fun bind(nftPair: Pair<NftDto?, NftDto?>) {
        // INVISIBLE rather than GONE keeps the empty slot's space, so a lone NFT in the last row
        // stays in its column.
        firstNftView.visibility = if (nftPair.first != null) View.VISIBLE else View.INVISIBLE
        secondNftView.visibility = if (nftPair.second != null) View.VISIBLE else View.INVISIBLE

        // toList gives index 0 for first and 1 for second, which picks the matching view.
        nftPair.toList().forEachIndexed { index, nft ->
            val nftView = if (index == 0) firstNftView else secondNftView
            nft?.let { nftView.populateData(it.name, it.imageRes) }
        }

        // Listeners are reset on every bind. A null slot gets a listener that does nothing, so a
        // recycled view cannot report a stale NFT.
        firstNftView.setOnClickListener { nftPair.first?.let { onClick(it) } }
        secondNftView.setOnClickListener { nftPair.second?.let { onClick(it) } }
    }
}
