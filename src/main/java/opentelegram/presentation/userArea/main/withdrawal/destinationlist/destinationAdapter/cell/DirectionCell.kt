/*
 * Shows one withdrawal direction as a list row. The holder inflates its layout once, then bind
 * sets the name in the theme's submenu item colour, loads the icon through Coil with an SVG
 * decoder, and sends taps back with the bound model.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cell

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel.DirectionCellModel

import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class DirectionCell(
    parent: ViewGroup,
    private val onClick: (DirectionCellModel) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.v_direction_cell, parent, false)
) {
    private val directionImage: ImageView = itemView.findViewById(R.id.directionCellIcon)
    private val directionName: TextView = itemView.findViewById(R.id.directionCellName)

    fun bind(direction: DirectionCellModel) {
        directionName.setTextColor(
            Theme.getColor(
                Theme.key_actionBarDefaultSubmenuItem
            )
        )
        // A null name is turned into the text "null" by toString, not into an empty label.
        directionName.text = direction.name.toString()
        // Both branches enqueue a request aimed at the same image view, so each bind sends that
        // view a new request even when there is no icon.
        if (direction.icon == null) {
            itemView.context.apply {
                val request = ImageRequest.Builder(this)
                    .data(null)
                    .target(directionImage)
                    .build()
                // A new ImageLoader is built on every bind, with the SvgDecoder registered so SVG
                // icon data can be decoded.
                ImageLoader.Builder(this)
                    .componentRegistry(ComponentRegistry.Builder().add(SvgDecoder(this)).build())
                    .build()
                    .enqueue(request)
            }
        } else {
            itemView.context.apply {
                val request = ImageRequest.Builder(this)
                    .data(direction.icon)
                    .target(directionImage)
                    .build()
                ImageLoader.Builder(this)
                    .componentRegistry(ComponentRegistry.Builder().add(SvgDecoder(this)).build())
                    .build()
                    .enqueue(request)
            }
        }
        // Setting the listener on each bind replaces the old one, so a recycled row reports the
        // model it was last bound to.
        itemView.setOnClickListener {
            onClick(direction)
        }
    }
}
