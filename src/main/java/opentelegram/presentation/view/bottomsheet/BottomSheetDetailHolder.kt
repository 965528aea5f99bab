/*
 * Renders one title/value row of a details bottom sheet. The holder inflates the row layout. bind
 * styles both texts from a BottomSheetDetailModel, choosing a theme color and bold weight for each
 * from its flags. When the model carries a color pair, bind then starts the companion
 * animateTextColorChange on both texts, so the animated colors override the theme colors just set.
 */
package opentelegram.presentation.view.bottomsheet

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class BottomSheetDetailHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_bottom_sheet_detail, parent, false)
) {
    private val textTitle: TextView = itemView.findViewById(R.id.itemBottomSheetDetailTextTitle)
    private val textValue: TextView = itemView.findViewById(R.id.itemBottomSheetDetailTextValue)

    fun bind(detail: BottomSheetDetailModel) {
        // Highlighted text gets the submenu item color and other text gets the hint color, so with
        // the model defaults the title is dim and the value is highlighted.
        val colorTitle =
            if (detail.needToHighlightTitle) Theme.key_actionBarDefaultSubmenuItem else Theme.key_windowBackgroundWhiteHintText
        val colorValue =
            if (detail.needToHighlightValue) Theme.key_actionBarDefaultSubmenuItem else Theme.key_windowBackgroundWhiteHintText

        val boldTitle = if (detail.boldTitle) Typeface.BOLD else Typeface.NORMAL
        val boldValue = if (detail.boldValue) Typeface.BOLD else Typeface.NORMAL

        textTitle.setTextColor(Theme.getColor(colorTitle))
        textTitle.text = detail.title
        textTitle.setTypeface(null, boldTitle)

        textValue.setTextColor(Theme.getColor(colorValue))
        textValue.setTypeface(null, boldValue)
        textValue.text = detail.value

        // Both texts animate between the same two colors. A null animationTime falls back to 3600
        // ms in animateTextColorChange.
        if (detail.animationColorsFromTo != null) {
            animateTextColorChange(
                textTitle, detail.animationColorsFromTo.first, detail.animationColorsFromTo.second, detail.animationTime
            )
            animateTextColorChange(
                textValue, detail.animationColorsFromTo.first, detail.animationColorsFromTo.second, detail.animationTime
            )
        }
    }


    companion object {
        fun animateTextColorChange(textView: TextView, startColor: Int, endColor: Int, duration: Long? = null) {
            // The animator writes the textColor property through setTextColor on each frame.
            // ArgbEvaluator blends the alpha, red, green and blue channels separately, because
            // plain integer interpolation between packed colors would pass through unrelated hues.
            val colorAnimator = ObjectAnimator.ofInt(textView, "textColor", startColor, endColor)

            colorAnimator.setEvaluator(ArgbEvaluator())
            if (duration != null) {
                colorAnimator.duration = duration
            } else {
                colorAnimator.duration = 3600L
            }
            colorAnimator.start()
        }
    }
}
