/*
 * Inflates the preview row and looks up its root frame; bind accepts a CreateNftPreviewModel but
 * changes no view, so the row shows the layout exactly as inflated.
 */
package opentelegram.presentation.userArea.nft.create.adapter.cells

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftPreviewModel
import org.telegram.messenger.R

class CreateNftPreviewCell(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_create_nft_preview, parent, false),
) {

    private val root = itemView.findViewById<FrameLayout>(R.id.itemCreateNftPreviewRoot)

    fun bind(model: CreateNftPreviewModel) {

    }
}
