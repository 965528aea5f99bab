/*
 * Builds an outlined numeric field with a fixed currency label, all created in code and added to
 * the inflated root on the first bind. bind restyles the field and the label on every call and
 * takes only the hint from the model. It also links the field and the outline so that focus
 * animates the outline. inputText returns the raw typed string.
 */
package opentelegram.presentation.userArea.nft.create.adapter.cells

import android.graphics.Typeface
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.LazyThreadSafetyMode
import opentelegram.presentation.userArea.nft.create.adapter.models.CreateNftInputWithSelectorModel
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.OutlineTextContainerView

class CreateNftInputWithSelectorCell(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.item_create_nft_input_with_selector, parent, false)
) {

    private val root = itemView
        .findViewById<FrameLayout>(R.id.itemCreateNftInputWithSelectorRoot)
    private val outlineCodeField = OutlineTextContainerView(itemView.context)
    private val codeField = EditTextBoldCursor(itemView.context)
    /**
     * Shows the currency label; its text is fixed and does not come from the model.
     */
    private val currencyTextView = TextView(itemView.context)

    /**
     * Returns the text as typed, not a parsed number, so callers must parse it; bind never clears
     * it.
     */
    val inputText: String
        get() = codeField.text.toString()

    fun bind(model: CreateNftInputWithSelectorModel) {
        codeField.setCursorSize(AndroidUtilities.dp(20f))
        codeField.setCursorWidth(1.5f)
        codeField.background = null
        codeField.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT
        codeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        codeField.maxLines = 1
        codeField.setPadding(
            DEFAULT_CODE_FIELD_PADDING,
            DEFAULT_CODE_FIELD_PADDING,
            DEFAULT_CODE_FIELD_PADDING,
            DEFAULT_CODE_FIELD_PADDING
        )
        // Numeric keyboard that also accepts a decimal point and a minus sign, for example -0.5.
        codeField.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED
        codeField.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        codeField.typeface = Typeface.DEFAULT
        codeField.gravity =
            if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
        // Moves the outline to its selected state (1) on focus and back to 0 when focus leaves.
        codeField.setOnFocusChangeListener { _, focus ->
            run {
                outlineCodeField.animateSelection(if (focus) 1f else 0f)
            }
        }
        outlineCodeField.setText(model.inputHint)
        outlineCodeField.attachEditText(codeField)
        // The holder may be bound again, its views are added only once
        if (codeField.parent == null) {
            outlineCodeField.addView(codeField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP))
        }

        // Consumes the Next action, so pressing Next keeps focus in this field; any other action
        // gets the default handling.
        codeField.setOnEditorActionListener { _: TextView?, i: Int, _: KeyEvent? ->
            if (i == EditorInfo.IME_ACTION_NEXT) {
                return@setOnEditorActionListener true
            }
            false
        }

        // Added before the currency label, so the frame draws the label on top of the outlined
        // field.
        if (outlineCodeField.parent == null) {
            root.addView(
                outlineCodeField,
                LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 20, 20, 20, 0)
            )
        }

        currencyTextView.setTextColor(itemView.context.resources.getColor(R.color.color_copied_text))
        currencyTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        // Aligns the text to the end edge of the label's area, which fills the root minus the
        // margins set when the label is added.
        currencyTextView.gravity = Gravity.END
        currencyTextView.ellipsize = TextUtils.TruncateAt.END
        currencyTextView.text = "BNB"

        // Added only once, like the outline, with margins of 20 left, 42 top, 36 right and 0
        // bottom.
        if (currencyTextView.parent == null) {
            root.addView(
                currencyTextView,
                LayoutHelper.createLinear(
                    LayoutHelper.MATCH_PARENT,
                    LayoutHelper.MATCH_PARENT,
                    Gravity.END,
                    20,
                    42,
                    36,
                    0
                )
            )
        }
    }

    companion object {

        /**
         * 16 dp converted to pixels on first read and shared by every holder of this class.
         */
        private val DEFAULT_CODE_FIELD_PADDING by lazy(LazyThreadSafetyMode.NONE) { AndroidUtilities.dp(16f) }
    }
}
