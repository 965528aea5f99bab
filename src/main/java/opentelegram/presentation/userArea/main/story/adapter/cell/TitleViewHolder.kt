/*
 * Inflates the header row of the transaction history list and shows the title of a
 * TransactionHistoryTitleModel.
 */
package opentelegram.presentation.userArea.main.story.adapter.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryTitleModel

import org.telegram.messenger.R

class TitleViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_history_title, parent, false)
) {

    private var textView: TextView = itemView.findViewById(R.id.itemTransferHistoryTitleText)

    /**
     * Only the text is replaced, so a recycled header shows no earlier title once bound.
     */
    fun bind(titleModel: TransactionHistoryTitleModel) {
        textView.text = titleModel.title
    }
}
