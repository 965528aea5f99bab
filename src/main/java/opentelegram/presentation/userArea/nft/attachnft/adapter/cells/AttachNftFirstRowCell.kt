/*
 * Binds the first row of the NFT picker, which is a fixed add-new tile plus preview slots for the
 * first two NFTs of an AttachNftAddNewModed. The first tile runs the model's View listener.
 * Tapping a preview writes that view's current drawable to a PNG through saveBitmapFromImageView,
 * stores the path in the NFT's filePath and then passes the NFT to the constructor's callback.
 * Preview images load through Coil with an SVG decoder registered.
 */
package opentelegram.presentation.userArea.nft.attachnft.adapter.cells

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.attachnft.adapter.AttachNftAddNewModed
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class AttachNftFirstRowCell(parent: ViewGroup, private val onClick: (NftDto) -> Unit) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attach_nft_first_row, parent, false)) {

    private var firstNftView: ImageView = itemView.findViewById(R.id.itemAttachNftRowImageFirst)
    private var secondNftView: ImageView = itemView.findViewById(R.id.itemAttachNftRowImageSecond)
    private var thirdNftView: ImageView = itemView.findViewById(R.id.itemAttachNftRowImageThird)

    private var plusHintView: ImageView = itemView.findViewById(R.id.itemAttachNftRowImagePlus)
    private var plusText: TextView = itemView.findViewById(R.id.itemAttachNftRowTextPlus)

    fun bind(model: AttachNftAddNewModed) {
        with(itemView) {
            // The add-new tile uses the model's own View listener, not the NFT callback.
            firstNftView.setOnClickListener(model.onClick)
            secondNftView.setOnClickListener {
                // The second slot always stands for nfts[0]. If the view has no drawable yet,
                // saving yields null and the click ends without calling onClick.
                model.nfts.getOrNull(0)?.let { nft ->
                    nft.filePath = saveBitmapFromImageView(secondNftView) ?: return@setOnClickListener
                    onClick(nft)
                }
            }
            // The third slot maps to nfts[1] in the same way.
            thirdNftView.setOnClickListener {
                model.nfts.getOrNull(1)?.let { nft ->
                    nft.filePath = saveBitmapFromImageView(thirdNftView) ?: return@setOnClickListener
                    onClick(nft)
                }
            }

            val strokeColor = context.resources.getColor(R.color.custom_input_stroke)
            val backgroundColor = context.resources.getColor(R.color.custom_input_background)

            firstNftView.setBackgroundColor(if (isDarkTheme()) backgroundColor else backgroundColor)
            plusText.setTextColor(strokeColor)
            plusText.text = LocaleController.getString("TonNftSelectAddNew", R.string.TonNftSelectAddNew)

            // Other sizes, such as three or more, match no branch, so the slots keep whatever
            // visibility and images the holder last had.
            when (model.nfts.size) {
                1 -> {
                    secondNftView.visibility = View.VISIBLE
                    thirdNftView.visibility = View.INVISIBLE

                    loadImage(secondNftView, model.nfts[0].imageRes)
                }

                2 -> {
                    secondNftView.visibility = View.VISIBLE
                    thirdNftView.visibility = View.VISIBLE

                    loadImage(secondNftView, model.nfts[0].imageRes)
                    loadImage(thirdNftView, model.nfts[1].imageRes)
                }

                0 -> {
                    // INVISIBLE rather than GONE keeps the empty slots taking up their layout
                    // space.
                    secondNftView.visibility = View.INVISIBLE
                    thirdNftView.visibility = View.INVISIBLE
                }
            }
        }
    }

    // Loads the image through a new Coil loader that can also decode SVG.
    private fun loadImage(img: ImageView, data: Any?) {
        // The data is the NFT's imageRes, and targeting the view makes Coil set the decoded
        // drawable on it when loading finishes.
        val request = ImageRequest.Builder(img.context)
            .data(data)
            .target(img)
            .build()
        val registry = ComponentRegistry.Builder()
        registry.add(SvgDecoder(img.context))
        ImageLoader.Builder(img.context)
            .componentRegistry(registry.build())
            .build()
            .enqueue(request)
    }
}
