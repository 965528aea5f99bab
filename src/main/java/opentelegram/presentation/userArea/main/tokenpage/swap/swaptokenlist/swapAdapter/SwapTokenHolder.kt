/*
 * Inflates one swap-token row. bind fills it with the token's icon, name, and amount and its
 * currency, with the text in the theme's submenu colour. Tapping the row passes the bound token to
 * the adapter's callback.
 */
package opentelegram.presentation.userArea.main.tokenpage.swap.swaptokenlist.swapAdapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import opentelegram.data.remote.dto.response.SwapToken
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class SwapTokenHolder(parent: ViewGroup, private val onClick: (SwapToken) -> Unit) :
    RecyclerView.ViewHolder(
        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.v_swap_token_cell, parent, false)
    ) {

    private var tokenImage: ImageView? = null
    private var tokenName: TextView? = null
    private var tokenAmount: TextView? = null

    fun bind(token: SwapToken) {
        itemView.apply {
            tokenImage = findViewById(R.id.tokenSwapCellIcon)
            tokenName = findViewById(R.id.tokenSwapCellTextName)
            tokenAmount = findViewById(R.id.tokenSwapCellTextOtg)

            tokenImage?.let {
                // A loader with an SVG decoder is built on every bind so SVG icon URIs can be
                // shown. The request loads into the icon view with a 500 ms crossfade.
                val imageLoader = ImageLoader.Builder(it.context)
                    .componentRegistry {
                        add(SvgDecoder(it.context))
                    }
                    .build()
                val request = ImageRequest.Builder(it.context)
                    .crossfade(true)
                    .crossfade(500)
                    .data(token.iconUri)
                    .target(it)
                    .build()
                imageLoader.enqueue(request)
            }
            tokenName?.apply {
                setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
                text = token.name.toString()
            }
            tokenAmount?.apply {
                setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
                // The amount and currency are joined by a space, so 12.5 and TON display as "12.5
                // TON".
                text = "${token.amount} ${token.currency}"
            }
            // The listener is set again on each bind, so a recycled row reports the token it
            // currently shows.
            setOnClickListener {
                onClick(token)
            }
        }
    }
}
