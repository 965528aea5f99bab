/*
 * Renders one row of the key list: the cell layout is inflated once per holder and its three views
 * cached, then each bind fills two texts from a pair and sets the icon to copy the second value.
 */
package opentelegram.presentation.secretKey.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class SecretKeyHolder(parent: ViewGroup): RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.v_secret_key_cell, parent, false)) {
    private val blockchainText: TextView = itemView.findViewById(R.id.secretKeyCellTextBlockchain)
    private val keyText: TextView = itemView.findViewById(R.id.secretKeyCellTextKey)
    private val iconImage: ImageView = itemView.findViewById(R.id.secretKeyCellIcon)
    fun bind(seedKey: Pair<String, String>) {
        blockchainText.text = seedKey.first
        // Set on every bind, so recycled rows take the theme's current colour.
        keyText.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        keyText.text = seedKey.second
        // Replaced on each bind, so a recycled row copies its current pair's second string, then
        // confirms with a short toast.
        iconImage.setOnClickListener {
            AndroidUtilities.addToClipboard(seedKey.second);

            Toast.makeText(
                itemView.context,
                LocaleController.getString("TonHintCopied", R.string.TonHintCopied),
                Toast.LENGTH_SHORT
            ).show()
        }

    }
}
