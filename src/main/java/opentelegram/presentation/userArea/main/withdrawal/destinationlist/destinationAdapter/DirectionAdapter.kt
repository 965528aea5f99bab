/*
 * A RecyclerView adapter that shows a mixed list of title rows and direction rows. getItemViewType
 * maps each model to 1 for a title and 2 for anything else, and onCreateViewHolder builds the
 * matching cell. onBindViewHolder binds a row only when both the holder and the model are of the
 * expected kinds. Taps on direction rows reach the onClick callback, which each DirectionCell
 * receives.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cell.DirectionCell
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cell.DirectionTitleCell
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.DirectionBaseCellModel
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.DirectionCellModel
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.DirectionTitleModel

class DirectionAdapter(
	private val onClick: (DirectionCellModel) -> Unit
) :
	RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	private val directions: ArrayList<DirectionBaseCellModel> = ArrayList()

	fun submitList(list: List<DirectionBaseCellModel>) {
		directions.clear()
		directions.addAll(list)
		// The whole list is swapped without diffing, so every visible row is rebound.
		notifyDataSetChanged()
	}

	// View type 1 is a title row, anything else is a direction row
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return if (viewType == 1) {
			DirectionTitleCell(parent)
		} else {
			DirectionCell(parent, onClick)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		// getOrNull makes an out-of-range position bind nothing. A holder and model that don't
		// match are also left unbound.
		directions.getOrNull(position)?.let { model ->
			when {
				holder is DirectionTitleCell && model is DirectionTitleModel
				-> holder.bind(model.title)

				holder is DirectionCell && model is DirectionCellModel
				-> holder.bind(model)
			}
		}
	}

	/**
	 * This indexes the list directly, unlike onBindViewHolder. A model that is neither a title nor
	 * a DirectionCellModel still gets a DirectionCell, but bind is never called on it.
	 */
	override fun getItemViewType(position: Int) = when (directions[position]) {
		is DirectionTitleModel -> 1
		else -> 2
	}

	override fun getItemCount() = directions.size
}
