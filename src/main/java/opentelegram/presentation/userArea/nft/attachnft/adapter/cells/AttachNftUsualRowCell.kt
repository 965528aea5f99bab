/*
 * A RecyclerView row holder that shows up to three NFT images from one AttachNftModel and reports
 * taps on them. Each call to bind first wires a click listener per slot, then sets slot visibility
 * from the item count and starts a Coil image load for each visible slot. Slot positions map to
 * fixed indexes of model.nfts: first to 0, second to 1, third to 2. A tap passes the matching
 * NftDto to onClick only after its filePath has been set from the result of
 * saveBitmapFromImageView for that slot's view.
 */
package opentelegram.presentation.userArea.nft.attachnft.adapter.cells

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import coil.ImageLoader
import coil.decode.SvgDecoder
import coil.request.ImageRequest

import opentelegram.presentation.userArea.nft.NftDto
import opentelegram.presentation.userArea.nft.attachnft.adapter.AttachNftModel

import org.telegram.messenger.R

/**
 * The row layout is inflated with attachToRoot false because RecyclerView attaches the item view
 * itself.
 */
class AttachNftUsualRowCell(
    parent: ViewGroup,
    private val onClick: (NftDto) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_attach_nft_row, parent, false)
) {

    /**
     * The three slots are looked up once per holder and reused across binds when the holder is
     * recycled.
     */
    private val firstNftView: ImageView = itemView.findViewById(R.id.itemAttachNftRowImageFirst)
    private val secondNftView: ImageView = itemView.findViewById(R.id.itemAttachNftRowImageSecond)
    private val thirdNftView: ImageView = itemView.findViewById(R.id.itemAttachNftRowImageThird)

    /**
     * Listeners are set again on every bind, and each call replaces the previous one, so a
     * recycled holder reports taps for the current model's items.
     */
    fun bind(model: AttachNftModel) {
        firstNftView.setOnClickListener {
            // getOrNull makes a tap on a slot past the end of the list do nothing. For example,
            // with two items a tap on the third slot finds no item at index 2.
            model.nfts.getOrNull(0)?.let {
                // filePath is assigned on the item before onClick runs, so the callback sees it
                // set from this slot's view. A slot with no image yet ignores the tap.
                it.filePath = saveBitmapFromImageView(firstNftView) ?: return@setOnClickListener
                onClick.invoke(it)
            }
        }
        secondNftView.setOnClickListener {
            model.nfts.getOrNull(1)?.let {
                it.filePath = saveBitmapFromImageView(secondNftView) ?: return@setOnClickListener
                onClick.invoke(it)
            }
        }
        thirdNftView.setOnClickListener {
            model.nfts.getOrNull(2)?.let {
                it.filePath = saveBitmapFromImageView(thirdNftView) ?: return@setOnClickListener
                onClick.invoke(it)
            }
        }

        with(model) {
            // Empty slots are made invisible rather than gone, so they keep their space and the
            // shown images stay in the same columns. For example, a count of 2 shows slots one and
            // two and hides slot three in place. For a count above three, the else branch changes
            // nothing, so the views keep the visibility they had from the previous bind.
            when (nfts.count()) {
                3 -> {
                    firstNftView.isVisible = true
                    secondNftView.isVisible = true
                    thirdNftView.isVisible = true

                    // Each slot builds its own ImageLoader with SvgDecoder registered, so SVG
                    // sources can be decoded. The request targets the view, and Coil sets the
                    // drawable there once the load finishes.
                    firstNftView?.let { view ->
                        ImageLoader.Builder(view.context)
                            .componentRegistry {
                                add(SvgDecoder(view.context))
                            }
                            .build()
                            .enqueue(
                                ImageRequest.Builder(view.context)
                                    .data(nfts[0].imageRes)
                                    .target(view)
                                    .build()
                            )
                    }
                    secondNftView?.let { view ->
                        ImageLoader.Builder(view.context)
                            .componentRegistry {
                                add(SvgDecoder(view.context))
                            }
                            .build()
                            .enqueue(
                                ImageRequest.Builder(view.context)
                                    .data(nfts[1].imageRes)
                                    .target(view)
                                    .build()
                            )
                    }
                    thirdNftView?.let { view ->
                        ImageLoader.Builder(view.context)
                            .componentRegistry {
                                add(SvgDecoder(view.context))
                            }
                            .build()
                            .enqueue(
                                ImageRequest.Builder(view.context)
                                    .data(nfts[2].imageRes)
                                    .target(view)
                                    .build()
                            )
                    }
                }
                // This branch reads only indexes 0 and 1, so nfts[2] is never accessed for a
                // two-item list.
                2 -> {
                    firstNftView.isVisible = true
                    secondNftView.isVisible = true
                    thirdNftView.isInvisible = true

                    firstNftView?.let { view ->
                        ImageLoader.Builder(view.context)
                            .componentRegistry {
                                add(SvgDecoder(view.context))
                            }
                            .build()
                            .enqueue(
                                ImageRequest.Builder(view.context)
                                    .data(nfts[0].imageRes)
                                    .target(view)
                                    .build()
                            )
                    }
                    secondNftView?.let { view ->
                        ImageLoader.Builder(view.context)
                            .componentRegistry {
                                add(SvgDecoder(view.context))
                            }
                            .build()
                            .enqueue(
                                ImageRequest.Builder(view.context)
                                    .data(nfts[1].imageRes)
                                    .target(view)
                                    .build()
                            )
                    }
                }
                // Only nfts[0] is loaded, and the other two slots are hidden.
                1 -> {
                    firstNftView.isVisible = true
                    secondNftView.isInvisible = true
                    thirdNftView.isInvisible = true

                    firstNftView?.let { view ->
                        ImageLoader.Builder(view.context)
                            .componentRegistry {
                                add(SvgDecoder(view.context))
                            }
                            .build()
                            .enqueue(
                                ImageRequest.Builder(view.context)
                                    .data(nfts[0].imageRes)
                                    .target(view)
                                    .build()
                            )
                    }
                }
                // No image requests are made here, so none of the nfts indexes are read on an
                // empty list.
                0 -> {
                    firstNftView.isInvisible = true
                    secondNftView.isInvisible = true
                    thirdNftView.isInvisible = true
                }
                else -> {}
            }
        }
    }
}
