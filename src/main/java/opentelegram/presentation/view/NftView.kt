/*
 * Shows one NFT tile inflated from v_nft_cell, made of a caption and an image. Construction binds
 * and styles the caption, and populateData later fills in both the caption and the image.
 */
package opentelegram.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation
import org.telegram.messenger.R

class NftView(context: Context, set: AttributeSet?) : FrameLayout(context, set) {
    var text: TextView? = null
    var image: ImageView? = null

    private fun initializeView(context: Context) {
        inflate(context, R.layout.v_nft_cell, this)

        this.text = findViewById(R.id.nftCellText)
        this.image = findViewById(R.id.nftCellImage)

        initView()
    }

    init {
        this.initializeView(context)
    }

    fun populateData(text: String, imageRes: String) {
        this.text?.text = text

        this.image?.let { imageView ->
            val request = ImageRequest.Builder(imageView.context)
                .data(imageRes)
                .target(imageView)
                .transformations(RoundedCornersTransformation(36F))
                .build()

            // Each call builds its own loader with an SVG decoder so SVG artwork can be shown, and
            // the request rounds the image's corners with radius 36 before it reaches the view.
            ImageLoader.Builder(imageView.context)
                .componentRegistry {
                    add(SvgDecoder(imageView.context))
                }.build()
                .enqueue(request)
        }
    }

    private fun initView() {
        this.text?.apply {
            setTextColor(resources.getColor(R.color.ton_btn_blue_text_color))
            // The theme key is only stored as a tag; the visible color is the fixed resource color
            // set just above.
            tag = org.telegram.ui.ActionBar.Theme.key_actionBarDefaultSubtitle
        }

        this.text?.setBackgroundResource(R.drawable.cell_nft_text_background_drawable)
    }
}
