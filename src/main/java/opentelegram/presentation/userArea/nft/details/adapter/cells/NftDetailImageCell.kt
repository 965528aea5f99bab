/*
 * Shows an NFT image with rounded corners and overlays a round camera button. Tapping the button
 * passes a saved copy of the shown bitmap to onSetAvatarClick. bind starts an asynchronous Coil
 * load into imageView. It then builds the button's shadowed circle background, Lottie camera
 * animation and tint from the current theme, and sets its click listener. The button view is
 * created once per holder; its look and listener are rebuilt on every bind.
 */
package opentelegram.presentation.userArea.nft.details.adapter.cells

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import opentelegram.presentation.userArea.nft.attachnft.adapter.cells.saveBitmapFromImageView
import opentelegram.presentation.userArea.nft.details.adapter.models.NftDetailImageModel

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.CombinedDrawable
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.RLottieDrawable
import org.telegram.ui.Components.RLottieImageView

class NftDetailImageCell(parent: ViewGroup, private val onSetAvatarClick: (String) -> Unit): RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_nft_detail_image, parent, false)
) {

    /**
     * Created together with the holder and reused for every bind; only its drawables and listener
     * are replaced.
     */
    private var nftButton = RLottieImageView(itemView.context)

    private val imageView = itemView.findViewById<ImageView>(R.id.itemNftDetailImage)
    private val frame = itemView.findViewById<FrameLayout>(R.id.itemNftDetailFrame)

    fun bind(model: NftDetailImageModel) {
        // The request targets imageView directly, so the picture appears whenever loading
        // finishes. Coil applies the 36f corner radius in pixels.
        val request = ImageRequest.Builder(itemView.context)
            .data(model.imageUrl)
            .target(imageView)
            .transformations(RoundedCornersTransformation(36f))
            .build()
        // Each bind builds its own loader with SvgDecoder registered, so SVG image URLs can be
        // decoded as well as bitmap formats.
        ImageLoader
            .Builder(itemView.context)
            .componentRegistry {
                add(SvgDecoder(itemView.context))
            }
            .build()
            .enqueue(request)

        // mutate() gives this drawable its own state, so the black MULTIPLY filter does not tint
        // other users of the same resource.
        val cameraDrawable =
            itemView.context.resources.getDrawable(R.drawable.floating_shadow_profile).mutate()
        cameraDrawable.colorFilter = PorterDuffColorFilter(0xff000000.toInt(), PorterDuff.Mode.MULTIPLY)
        // This is a 56dp circle in the theme's action background color that switches to the
        // pressed color on touch. It is then combined with the shadow drawable as the button
        // background.
        val drawable = Theme.createSimpleSelectorCircleDrawable(
            AndroidUtilities.dp(56f),
            Theme.getColor(Theme.key_profile_actionBackground),
            Theme.getColor(Theme.key_profile_actionPressedBackground)
        )
        val combinedDrawable = CombinedDrawable(cameraDrawable, drawable, 0, 0)
        combinedDrawable.setIconSize(AndroidUtilities.dp(56f), AndroidUtilities.dp(56f))
        // The camera animation is sized 56dp square, matching the circle behind it.
        val rLottieDrawable = RLottieDrawable(
            R.raw.camera_outline,
            "" + R.raw.camera_outline,
            AndroidUtilities.dp(56f),
            AndroidUtilities.dp(56f),
            false,
            null
        )
        nftButton.setAnimation(rLottieDrawable)
        nftButton.background = combinedDrawable
        // The icon is tinted with the theme's action icon color, and CENTER scale keeps it at its
        // own size in the middle of the button.
        nftButton.setColorFilter(
            PorterDuffColorFilter(
                Theme.getColor(Theme.key_profile_actionIcon),
                PorterDuff.Mode.MULTIPLY
            )
        )
        nftButton.scaleType = ImageView.ScaleType.CENTER
        nftButton.setOnClickListener {
            // The bitmap is taken at click time from whatever imageView shows then; with no image
            // yet the tap does nothing.
            val filePath = saveBitmapFromImageView(imageView) ?: return@setOnClickListener
            onSetAvatarClick(filePath)
        }
        // the button survives rebinds of this holder, so it is only attached once
        if (nftButton.parent == null) {
            frame.addView(nftButton, LayoutHelper.createFrame(60, 60f, Gravity.CENTER, 0f, 0f, 0f, 0f))
        }
    }

}
