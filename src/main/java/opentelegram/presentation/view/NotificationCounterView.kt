/*
 * Builds a notification button entirely in code: an icon with a numeric badge beside it, drawn on
 * a pressed-state background. setNotificationCount updates the badge text, and clicks are routed
 * through setClickListener to the view itself.
 */
package opentelegram.presentation.view

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.telegram.messenger.R
import org.telegram.ui.Components.LayoutHelper

class NotificationCounterView(context: Context) : FrameLayout(context) {
    private val notificationCountText: TextView
    private val notificationIcon: ImageView

    private val root: View

    /**
     * Returning false lets the framework skip an offscreen layer when this view is drawn with
     * alpha.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    init {
        this.root = this

        this.setBackgroundResource(R.drawable.status_cell_notification_pressed_state)

        this.notificationIcon = ImageView(context).apply {
            this.setImageResource(R.drawable.ic_ton_menu_item_notification)
        }

        // Both children are centered but have unequal side margins. The icon's 20 left and 34
        // right shift it 7 units left, while the badge's 20 and 4 shift it 8 units right, so the
        // badge sits beside the icon.
        this.addView(
            this.notificationIcon,
            LayoutHelper.createFrame(26, 26F, Gravity.CENTER, 20F, 0F, 34F, 0F)
        )

        this.notificationCountText = TextView(context).apply {
            this.setBackgroundResource(R.drawable.notification_drawable_shape)
            this.setTextSize(12F)
            this.gravity = Gravity.CENTER
            this.typeface = Typeface.DEFAULT_BOLD
        }

        this.addView(
            this.notificationCountText,
            LayoutHelper.createFrame(22, 22F, Gravity.CENTER, 20F, 0F, 4F, 0F)
        )

        isFocusable = true
    }

    fun setNotificationCount(count: Long) {
        this.notificationCountText.text = "$count"
    }

    fun setClickListener(listener: OnClickListener) {
        this.root.setOnClickListener(listener)
    }
}
