/*
 * Base for fiat operation screens built around a chosen direction for a token. Choosing a
 * direction reveals the direction image, card field and rate text, and loads the direction's icon
 * into the image. Tapping the image hands control to the subclass's openDirections. Hiding stops
 * the details view's timer and dismisses the sheet inherited from the parent, and card text can be
 * grouped in fours.
 */
package opentelegram.presentation.userArea.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import org.telegram.ui.Components.EditTextBoldCursor

abstract class BaseFiatOperationActivity(
    protected var fiatDirection: FiatDirection,
    protected val tokenSlug: String,
    protected val token: UserTokenResponse?
) : BaseBottomSheetOwnerActivity() {

    protected var cardEdit: EditTextBoldCursor? = null
    protected var directionImage: ImageView? = null
    protected var rateText: TextView? = null

    protected fun directionChosen(direction: FiatDirection) {
        directionImage?.visibility = View.VISIBLE
        cardEdit?.visibility = View.VISIBLE
        rateText?.visibility = View.VISIBLE
        directionImage?.let {
            it.setOnClickListener {
                openDirections()
            }
            if (!direction.icon.isNullOrEmpty()) {
                // A new loader with an SVG decoder is built on each call so SVG icons can render;
                // a null or empty icon leaves the image unchanged.
                ImageLoader.Builder(fragmentView.context)
                    .componentRegistry(ComponentRegistry.Builder().add(SvgDecoder(fragmentView.context)).build())
                    .build()
                    .enqueue(
                        ImageRequest.Builder(fragmentView.context)
                            .crossfade(true)
                            .crossfade(500)
                            .data(direction.icon)
                            .target(it).build()
                    )
            }
        }
    }

    /**
     * Only the hiding case acts; passing true changes nothing.
     */
    protected fun setBottomSheetVisibility(visible: Boolean) {
        if (!visible) {
            bottomSheetView?.destroyTimer()
            bottomSheet?.dismiss()
        }
    }

    protected fun splitCardValueText(value: String): String {
        // For example "1234567812" becomes "1234 5678 12"; the last group may be shorter than
        // four.
        return value.chunked(4).joinToString(separator = " ")
    }

    abstract fun openDirections()

    companion object

}
