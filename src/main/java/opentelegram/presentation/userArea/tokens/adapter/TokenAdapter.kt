/*
 * Feeds a RecyclerView with a mixed token list of title rows, token rows, an add-new row and an
 * empty-list row. submitList replaces every stored row and redraws the list. getItemViewType maps
 * each model to a numeric code, and onCreateViewHolder turns that code back into the matching
 * holder, so both switches must stay in step. Taps on token rows go to onClick, and the add-new
 * tap goes to the optional onAddNewClick.
 */
package opentelegram.presentation.userArea.tokens.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import opentelegram.data.remote.dto.response.UserTokenResponse

class TokenAdapter(
    private val onClick: (UserTokenResponse) -> Unit,
    private val onAddNewClick: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tokens: ArrayList<TokenAdapterModel> = arrayListOf()

    /**
     * Copies the items in, so later changes to the caller's list do not reach the adapter until it
     * is submitted again; every row is then rebound, with no diffing.
     */
    fun submitList(list: List<TokenAdapterModel>) {
        tokens.clear()
        tokens.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A position beyond the stored list is ignored. A holder only binds when the model type
        // matches it, so a mismatched pair leaves the row as it was.
        val item = tokens.getOrNull(position) ?: return
        when (holder) {
            is TokenTitleViewHolder -> {
                if (item is TokenAdapterTitleModel) {
                    holder.bind(item)
                }
            }
            is TokenHolder -> {
                if (item is TokenAdapterCellModel) {
                    holder.bind(item)
                }
            }
            is TokenAddNewHolder -> {
                if (item is TokenAdapterAddNewModel) {
                    holder.bind(item)
                }
            }
            is TokenListIsEmptyHolder -> {
                if (item is TokenAdapterListEmptyModel) {
                    holder.bind()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Codes 1 to 3 mirror getItemViewType; any other code, including 4, builds a token
            // row.
            1 -> TokenTitleViewHolder(parent)
            2 -> TokenAddNewHolder(parent, onAddNewClick)
            3 -> TokenListIsEmptyHolder(parent)
            else -> TokenHolder(parent, onClick)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (tokens[position]) {
            is TokenAdapterTitleModel -> 1
            is TokenAdapterAddNewModel -> 2
            is TokenAdapterListEmptyModel -> 3
            else -> 4
        }
    }

    override fun getItemCount(): Int = tokens.size
}
