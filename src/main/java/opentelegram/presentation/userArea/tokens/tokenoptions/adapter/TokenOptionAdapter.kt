/*
 * Lists token cells on the options screen. It creates one TokenOptionHolder per view and passes
 * both toggle callbacks to it unchanged. submitList replaces the whole backing list and redraws
 * every row.
 */
package opentelegram.presentation.userArea.tokens.tokenoptions.adapter

import android.annotation.SuppressLint
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.userArea.tokens.adapter.TokenAdapterCellModel

class TokenOptionAdapter(
    private val onEnabledListener: (UserTokenResponse, Boolean) -> Unit,
    private val onAttachedListener: (UserTokenResponse, Boolean) -> Unit
) : RecyclerView.Adapter<TokenOptionHolder>() {

    /**
     * The adapter keeps its own list, but it holds the same item objects the caller passed in.
     * Holders mutate those tokens directly.
     */
    private val tokens = ArrayList<TokenAdapterCellModel>()

    override fun onBindViewHolder(holder: TokenOptionHolder, position: Int) {
        val tokenModel = tokens[position]
        // Only position 0 is flagged as first, and the holder uses that flag to hide its divider.
        holder.bind(tokenModel, position == 0)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TokenOptionHolder {
        return TokenOptionHolder(parent, onEnabledListener, onAttachedListener)
    }

    override fun getItemCount(): Int = tokens.size

    @SuppressLint("NotifyDataSetChanged")
    fun submitList(list: List<TokenAdapterCellModel>) {
        tokens.clear()
        tokens.addAll(list)
        // This is a full refresh with no diffing, so every visible holder rebinds and sets its
        // click listeners again.
        notifyDataSetChanged()
    }
}
