/*
 * Feeds detail rows to a RecyclerView from the adapter's own list. submitList copies the given
 * rows in and redraws every item, and each bind passes the row at that position to
 * BottomSheetDetailHolder.
 */
package opentelegram.presentation.view.bottomsheet

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

@SuppressLint("NotifyDataSetChanged")
class BottomSheetDetailsAdapter : RecyclerView.Adapter<BottomSheetDetailHolder>() {
    private val details = mutableListOf<BottomSheetDetailModel>()

    override fun onBindViewHolder(holder: BottomSheetDetailHolder, position: Int) {
        val detail = details[position]
        holder.bind(detail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetDetailHolder {
        return BottomSheetDetailHolder(parent)
    }

    override fun getItemCount(): Int {
        return details.size
    }

    fun submitList(list: List<BottomSheetDetailModel>) {
        // Copying the rows keeps later changes to the caller's list out of the adapter.
        details.clear()
        details.addAll(list)
        notifyDataSetChanged()
    }
}
