package opentelegram.presentation.view

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.animation.doOnEnd
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.LayoutHelper

/**
 * A title over a row of one-digit fields. Typing a digit moves to the next field; a DEL key in an
 * empty field clears the previous one and moves back. When every field holds a digit the
 * code-filled listener runs. The fields show no soft keyboard if the caller says so; the caller
 * types into them with its own digit pad. The type the caller passes does not change the view.
 */
class CheckCodeSmsView(context: Context, type: Int) : LinearLayout(context) {

    private val titleText: TextView
    private var codeFilledListener: (() -> Unit)? = null

    /**
     * Built by setParams, which gives the number of fields.
     */
    var codeFieldContainer: CodeFieldContainer? = null
        private set

    init {
        orientation = VERTICAL
        titleText = TextView(context).apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            gravity = Gravity.CENTER_HORIZONTAL
        }
        addView(titleText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT))
    }

    fun setCreatePinState() {
        titleText.text = LocaleController.getString("TonTitleCreatePin", R.string.TonTitleCreatePin)
    }

    fun setRepeatPinState() {
        titleText.text = LocaleController.getString("HintRepeatPinCode", R.string.HintRepeatPinCode)
    }

    fun setDefaultState() {
        titleText.text = LocaleController.getString("TonTitleEnterPin", R.string.TonTitleEnterPin)
    }

    /**
     * Reads "length" (the number of digits) from params; restore is unused, since a PIN is
     * never kept between screens.
     */
    fun setParams(params: Bundle, restore: Boolean) {
        codeFieldContainer?.let { removeView(it) }
        val container = CodeFieldContainer(context, params.getInt("length", 4))
        codeFieldContainer = container
        addView(
            container,
            LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 24, 0, 0)
        )
    }

    /**
     * A PIN is not sent anywhere, so this view has no "send again" link and never calls the listener.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setSendAgainListener(listener: () -> Unit) {}

    fun setCodeFilledListener(listener: () -> Unit) {
        codeFilledListener = listener
    }

    /**
     * Shakes the fields, then runs onEnd.
     */
    fun errorCallback(onEnd: () -> Unit) {
        val container = codeFieldContainer ?: return onEnd()
        val shift = AndroidUtilities.dp(8f).toFloat()
        ObjectAnimator.ofFloat(container, View.TRANSLATION_X, 0f, shift, -shift, shift / 2, -shift / 2, 0f).apply {
            duration = 300
            doOnEnd { onEnd() }
            start()
        }
    }

    /**
     * Empties every field without running the code-filled listener and focuses the first one.
     */
    fun clearCode() {
        val container = codeFieldContainer ?: return
        container.isClearing = true
        container.codeField.forEach { it.setText("") }
        container.isClearing = false
        container.codeField.firstOrNull()?.requestFocus()
    }

    inner class CodeFieldContainer(context: Context, length: Int) : LinearLayout(context) {
        internal var isClearing = false

        val codeField: Array<CodeNumberField> = Array(length) { CodeNumberField(context) }

        init {
            orientation = HORIZONTAL
            codeField.forEachIndexed { index, field ->
                field.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        if (isClearing || s.isNullOrEmpty()) return
                        val next = codeField.getOrNull(index + 1)
                        if (next != null) {
                            next.requestFocus()
                        } else if (codeField.all { it.length() > 0 }) {
                            codeFilledListener?.invoke()
                        }
                    }
                })
                field.setOnKeyListener { _, keyCode, event ->
                    if (keyCode != KeyEvent.KEYCODE_DEL || field.length() > 0 || index == 0) {
                        return@setOnKeyListener false
                    }
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val previous = codeField[index - 1]
                        previous.setText("")
                        previous.requestFocus()
                    }
                    true
                }
                addView(field, LayoutHelper.createLinear(42, 48, Gravity.CENTER, if (index == 0) 0 else 8, 0, 0, 0))
            }
        }
    }

    class CodeNumberField(context: Context) : EditText(context) {
        init {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            background = Theme.createEditTextDrawable(context, false)
            isFocusableInTouchMode = true
        }

        fun setShowSoftInputOnFocusCompat(show: Boolean) {
            showSoftInputOnFocus = show
        }
    }
}
