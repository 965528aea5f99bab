/*
 * Holds the text and styling flags for one detail row; by default only the value is highlighted
 * and nothing animates.
 */
package opentelegram.presentation.view.bottomsheet

data class BottomSheetDetailModel(
    val title: String,
    val value: String?,
    val needToHighlightTitle: Boolean = false,
    val needToHighlightValue: Boolean = true,
    val boldTitle: Boolean = false,
    val boldValue: Boolean = false,
    val animationColorsFromTo: Pair<Int, Int>? = null,
    val animationTime: Long? = null,
)
