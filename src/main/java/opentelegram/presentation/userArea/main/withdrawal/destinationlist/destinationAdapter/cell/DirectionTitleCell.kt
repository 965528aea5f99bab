/*
 * Holds a section heading row in the direction list. It reuses the transfer-history title layout,
 * and bind only sets the given string, with no click handling.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.telegram.messenger.R

class DirectionTitleCell(
    parent: ViewGroup
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_transfer_history_title, parent, false
    )
) {
    private val textView: TextView =
        itemView.findViewById(R.id.itemTransferHistoryTitleText)

    fun bind(title: String) {
        textView.text = title
    }
}
