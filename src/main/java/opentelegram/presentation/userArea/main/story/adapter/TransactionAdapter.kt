/*
 * Shows a mixed list of section titles and transaction rows in a RecyclerView. submitList replaces
 * the whole data set and redraws everything. getItemViewType picks the row kind from the item's
 * class, and onCreateViewHolder builds the matching holder. Transaction rows receive the click
 * callback, the optional token and a flag marking the last row.
 */
package opentelegram.presentation.userArea.main.story.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.userArea.main.story.adapter.cell.DataViewHolder
import opentelegram.presentation.userArea.main.story.adapter.cell.TitleViewHolder
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryCellModel
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryHolder
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryTitleModel

class TransactionAdapter(
    private val onClick: (item: TransactionHistoryCellModel) -> Unit,
    private val token: UserTokenResponse? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds its own copy of the submitted items, so later edits to the caller's list do not show
     * here.
     */
    private val dataSet = mutableListOf<TransactionHistoryHolder>()

    fun submitList(list: List<TransactionHistoryHolder>) {
        dataSet.clear()
        dataSet.addAll(list)
        // Redraws every row; there is no diffing or animation.
        notifyDataSetChanged()
    }

    // View type 1 is a title row, 2 is a transaction row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than 1 gets a transaction holder.
        return if (viewType == 1)
            TitleViewHolder(parent) else
            DataViewHolder(parent, onClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A holder and item of mismatched kinds bind nothing, leaving the row as it was.
        dataSet.getOrNull(position)?.let {
            if (holder is TitleViewHolder && it is TransactionHistoryTitleModel)
                holder.bind(it)
            else if (holder is DataViewHolder && it is TransactionHistoryCellModel)
                // Last-row flag: with 5 items, position 4 gives 4 + 1 == 5, so true.
                holder.bind(it, token, position + 1 == dataSet.size)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Every item that is not a title model is treated as a transaction row.
        return if (dataSet[position] is TransactionHistoryTitleModel)
            1 else
            2
    }

    override fun getItemCount(): Int = dataSet.size
}
