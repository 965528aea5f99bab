/*
 * Shows swap tokens in a RecyclerView and gives each row holder the click callback. submitList
 * replaces the whole backing list and redraws every row, so callers must pass the complete list
 * each time.
 */
package opentelegram.presentation.userArea.main.tokenpage.swap.swaptokenlist.swapAdapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import opentelegram.data.remote.dto.response.SwapToken

class SwapTokenAdapter(private val onClick: (SwapToken) -> Unit) :
    RecyclerView.Adapter<SwapTokenHolder>() {

    private val tokens = ArrayList<SwapToken>()

    override fun onBindViewHolder(holder: SwapTokenHolder, position: Int) {
        holder.bind(tokens[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SwapTokenHolder(parent, onClick)

    override fun getItemCount() = tokens.size

    fun submitList(list: List<SwapToken>) {
        tokens.clear()
        tokens.addAll(list)
        notifyDataSetChanged()
    }
}
