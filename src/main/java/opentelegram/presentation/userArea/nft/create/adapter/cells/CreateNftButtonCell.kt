/*
 * Shows one action button whose label and click handler come from a CreateNftButtonModel; bind
 * restyles the text view with the theme's add-button colours each time it runs.
 */
package opentelegram.presentation.userArea.nft.create.adapter.cells

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftButtonModel
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class CreateNftButtonCell(parent: ViewGroup): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_create_nft_button, parent, false)
) {

    private val root = itemView.findViewById<FrameLayout>(R.id.itemCreateNftButtonRoot)
    private val textView = itemView.findViewById<TextView>(R.id.itemCreateNftButtonText)

    fun bind(model: CreateNftButtonModel) {
        // A rounded rectangle with a 4 dp radius that switches to the pressed colour while
        // touched.
        textView.background = Theme.createSimpleSelectorRoundRectDrawable(
            AndroidUtilities.dp(4f),
            Theme.getColor(Theme.key_featuredStickers_addButton),
            Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
        )
        textView.setLines(1)
        textView.setSingleLine(true)
        textView.gravity = Gravity.CENTER_HORIZONTAL
        // Long titles stay on one line and end with an ellipsis.
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        textView.typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
        textView.text = model.title
        // Replaced on every bind, so a recycled holder calls only the latest model's onClick.
        textView.setOnClickListener { model.onClick() }
    }

}
