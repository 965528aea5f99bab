/*
 * Shows the create-NFT form as a RecyclerView list with four kinds of row: a preview, a text
 * input, a numeric input with a currency label, and a button. submitList replaces the held models
 * and redraws the list. getItemViewType maps each model class to a code from 1 to 4,
 * onCreateViewHolder turns that code into the matching cell, and onBindViewHolder passes the model
 * to that cell's bind.
 */
package opentelegram.presentation.userArea.nft.create.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.collections.getOrNull
import opentelegram.presentation.userArea.nft.create.adapter.cells.CreateNftButtonCell
import opentelegram.presentation.userArea.nft.create.adapter.cells.CreateNftInputCell
import opentelegram.presentation.userArea.nft.create.adapter.cells.CreateNftInputWithSelectorCell
import opentelegram.presentation.userArea.nft.create.adapter.cells.CreateNftPreviewCell
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftAdapterModel
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftButtonModel
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftInputModel
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftInputWithSelectorModel
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftPreviewModel

class CreateNftAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only submitList changes this list, and it copies the caller's items in, so later changes to
     * the caller's list do not reach the rows.
     */
    private val details: MutableList<CreateNftAdapterModel> = mutableListOf()

    fun submitList(list: List<CreateNftAdapterModel>) {
        details.clear()
        details.addAll(list)
        // The whole list is swapped at once with no diff, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position past the end binds nothing, and a holder whose type does not match the
        // model's class leaves the row unchanged.
        details.getOrNull(position)?.let { model ->
            when (holder) {
                is CreateNftPreviewCell -> if (model is CreateNftPreviewModel) holder.bind(model)
                is CreateNftInputCell -> if (model is CreateNftInputModel) holder.bind(model)
                is CreateNftInputWithSelectorCell -> if (model is CreateNftInputWithSelectorModel) holder.bind(model)
                is CreateNftButtonCell -> if (model is CreateNftButtonModel) holder.bind(model)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> CreateNftPreviewCell(parent)
            2 -> CreateNftInputCell(parent)
            3 -> CreateNftInputWithSelectorCell(parent)
            4 -> CreateNftButtonCell(parent)
            else -> CreateNftInputCell(parent)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it compiles only while these four cases cover every
        // CreateNftAdapterModel; a new model type needs a code here and a matching branch in
        // onCreateViewHolder.
        return when (details[position]) {
            is CreateNftPreviewModel -> 1
            is CreateNftInputModel -> 2
            is CreateNftInputWithSelectorModel -> 3
            is CreateNftButtonModel -> 4
        }
    }

    override fun getItemCount() = details.size
}
