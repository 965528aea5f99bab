/*
 * Feeds a RecyclerView from its own list of string pairs: submitList swaps in new contents, and
 * SecretKeyHolder inflates and fills each row.
 */
package opentelegram.presentation.secretKey.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class SecretKeyAdapter : RecyclerView.Adapter<SecretKeyHolder>() {
    private val keys = mutableListOf<Pair<String, String>>()
    override fun onBindViewHolder(holder: SecretKeyHolder, position: Int) {
        val item = keys[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SecretKeyHolder {
        return SecretKeyHolder(parent)
    }

    override fun getItemCount(): Int {
        return keys.size
    }

    fun submitList(list: List<Pair<String, String>>) {
        this.keys.clear()
        this.keys.addAll(list)
        // No diff is computed, so every visible row rebinds, even when the new list is empty.
        notifyDataSetChanged()
    }
}
