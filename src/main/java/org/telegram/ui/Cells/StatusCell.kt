/*
 * Builds a fixed-height row with an avatar, a title, a second line holding a sign-up prompt or a
 * balance, and a notification counter. setSignUpTitle pads the title to fit the second line's
 * text. onDraw swaps the dark and day backgrounds when the theme changes and reapplies the pressed
 * state, which is kept in the companion and shared by every instance.
 */
package org.telegram.ui.Cells

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.ceil
import opentelegram.presentation.view.NotificationCounterView
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.SimpleTextView
import org.telegram.ui.Components.BackupImageView
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.LayoutHelper.createFrame

class StatusCell(context: Context) : FrameLayout(context) {

    /**
     * The cell itself; click listeners and pressed state go through it so they cover the whole
     * row.
     */
    private val root: View? = this

    private val avatarImageView: BackupImageView
    private val titleTextView: SimpleTextView
    private val signUpTextView: TextView
    private val notificationView: NotificationCounterView
    /**
     * Theme of the background that onDraw last applied; it starts false even when init chose the
     * dark drawable, so the first dark draw sets that background again once.
     */
    private var isDarkSetted = false

    init {
        val background = if (isDarkTheme()) {
            R.drawable.status_cell_pressed_state
        } else {
            R.drawable.status_cell_pressed_state_day
        }
        setBackgroundResource(background)
        avatarImageView = BackupImageView(context)
        avatarImageView.setRoundRadius(AndroidUtilities.dp(28f))
        avatarImageView.setImageResource(
            R.drawable.ic_ton_teegra_balance
        )
        val isRtl = LocaleController.isRTL
        // 46dp avatar on the start side; LTR uses a 17dp left margin, RTL a 10dp left and 7dp
        // right margin.
        addView(
            avatarImageView, LayoutHelper.createFrame(
                46,
                46f,
                (if (isRtl) Gravity.RIGHT else Gravity.LEFT) or Gravity.CENTER,
                if (isRtl) 10f else 17f,
                10f,
                if (isRtl) 7f else 0f,
                10f
            )
        )
        titleTextView = SimpleTextView(context)
        titleTextView.setTextColor(Color.WHITE)
        titleTextView.setTextSize(18)
        titleTextView.setGravity(Gravity.TOP or if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT)
        // Title sits 8dp from the top, 86dp from the left in LTR past the avatar, or 36dp left and
        // 16dp right in RTL.
        addView(
            titleTextView,
            createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT.toFloat(),
                Gravity.TOP or if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT,
                (if (LocaleController.isRTL) 36 else 86).toFloat(),
                8f,
                if (LocaleController.isRTL) 16f else 8f,
                0f
            )
        )
        signUpTextView = TextView(context)
        signUpTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
        signUpTextView.setTextColor(context.resources.getColor(R.color.ton_btn_blue_text_color))
        // Second line shares the title's side margins but starts 42dp from the top, below the
        // title.
        addView(
            signUpTextView,
            createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.WRAP_CONTENT.toFloat(),
                Gravity.TOP or if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT,
                (if (LocaleController.isRTL) 36 else 86).toFloat(),
                42f,
                if (LocaleController.isRTL) 16f else 8f,
                0f
            )
        )
        notificationView = NotificationCounterView(context)
        // Hidden until setNotificationCount receives a non-zero count.
        notificationView.visibility = GONE
        addView(
            notificationView,
            LayoutHelper.createFrame(
                78, 50f, Gravity.END or Gravity.CENTER_VERTICAL, 0f, 0f, 0f, 0f
            )
        )
        setTitle(LocaleController.getString("StatusCellTitle", R.string.StatusCellTitle))
        setSignUpTitle(LocaleController.getString("SignUp", R.string.SignUp))
        isFocusable = true
    }

    /**
     * Writes the companion flag shared by all cells, which onDraw reapplies after replacing the
     * background.
     */
    fun setClickedCellState(isPressed: Boolean) {
        StatusCell.isPressed = isPressed
        if (root != null) {
            root.isPressed = isPressed
        }
    }

    fun setBalance(balance: String?) {
        setSignUpTitle(balance)
    }

    /**
     * Null or blank leaves the line visible but empty; otherwise a space and the user's currency
     * sign follow, e.g. 12.5 becomes 12.5 plus the sign string.
     */
    fun setBalanceWithoutSign(balance: String?) {
        if (balance == null || balance.isBlank()) {
            setSignUpTitle("")
        } else {
            val currencySign = checkUserFiatSign()
            setSignUpTitle("$balance $currencySign")
        }
    }

    /**
     * Null resets the counter to 0 and hides it, 0 hides it, and any other count, e.g. 3, shows
     * it.
     */
    fun setNotificationCount(count: Long?) {
        if (count == null) {
            notificationView.visibility = GONE
            notificationView.setNotificationCount(0)
        } else {
            notificationView.visibility = if (count == 0L) GONE else VISIBLE
            notificationView.setNotificationCount(count)
        }
    }

    fun setClickListener(listener: OnClickListener?) {
        listener?.let { notNullListener ->
            setRootClickListener(notNullListener)
        }
    }

    fun setNotificationListener(listener: OnClickListener?) {
        if (listener != null) {
            notificationView.setClickListener(listener)
        }
    }

    /**
     * Restores the sign-up prompt over any balance shown; a null listener keeps the current one.
     */
    fun setUnAuthorizedState(listener: OnClickListener?) {
        if (listener != null) {
            setRootClickListener(listener)
        }
        setSignUpTitle(LocaleController.getString("SignUp", R.string.SignUp))
    }

    fun setTitle(title: String?) {
        titleTextView?.setText(title)
    }

    /**
     * Swaps the background only when the theme differs from the one last applied, so ordinary
     * redraws do nothing extra.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isDarkTheme()) {
            if (!isDarkSetted) {
                isDarkSetted = true
                root?.setBackgroundResource(R.drawable.status_cell_pressed_state)
                root?.isPressed = StatusCell.isPressed
                Log.e("TAGTAG", "onDraw: ${StatusCell.isPressed}")
            }
        } else {
            if (isDarkSetted) {
                isDarkSetted = false
                root?.setBackgroundResource(R.drawable.status_cell_pressed_state_day)
                root?.isPressed = StatusCell.isPressed
                Log.e("TAGTAG", "onDraw: ${StatusCell.isPressed}")
            }
        }
    }

    /**
     * Width is the full size offered by the parent; height is always dp(78) plus one pixel,
     * whatever the children need.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(78f) + 1, MeasureSpec.EXACTLY)
        )
    }

    private fun setRootClickListener(listener: OnClickListener) {
        if (root == null) {
            return
        }
        root.setOnClickListener(listener)
    }

    /**
     * Null hides the second line and clears the title padding; any other text, even empty, is
     * shown and measured.
     */
    private fun setSignUpTitle(title: String?) {
        if (signUpTextView == null) {
            return
        }
        signUpTextView.visibility = if (title != null) VISIBLE else GONE
        signUpTextView.text = title
        if (title != null) {
            val text = signUpTextView.text
            // The width plus 6dp becomes the title's end padding, left in RTL and right in LTR,
            // with 24 pixels on top; e.g. a 100px text at density 2 gives 112px.
            val size = ceil(signUpTextView.paint.measureText(text, 0, text!!.length).toDouble()).toInt()
            titleTextView.setPadding(
                if (LocaleController.isRTL) size + AndroidUtilities.dp(6f) else 0,
                24, if (LocaleController.isRTL) 0 else size + AndroidUtilities.dp(6f), 0
            )
        } else {
            titleTextView.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Tells the framework that alpha can be applied without an offscreen buffer.
     */
    override fun hasOverlappingRendering(): Boolean = false

    companion object {

        @JvmStatic
        val STATUS_CELL_HEIGHT = 80

        private var isPressed = false

    }
}
