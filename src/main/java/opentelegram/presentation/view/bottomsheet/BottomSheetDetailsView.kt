/*
 * Builds a bottom sheet body with a title, a list of detail rows and one action button.
 * initializeView inflates and styles the layout once at construction, and injectDetails hands rows
 * to the adapter. The button label is cached in btnTextValue, so the launchTimer countdown, the
 * loading state and destroyTimer can restore it after replacing the text. A single timerJob is
 * shared, so entering loading, starting a new timer or calling destroyTimer cancels a running
 * countdown.
 */
package opentelegram.presentation.view.bottomsheet

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import opentelegram.utils.isDarkTheme

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.Theme

class BottomSheetDetailsView(context: Context): FrameLayout(context) {
    private var lineImage: ImageView? = null
    private var titleText: TextView? = null
    private var detailsRecycler: RecyclerView? = null
    private var progressBar: View? = null

    var btnText: TextView? = null
    /**
     * Holds the last label passed to setButtonText, which is restored after the countdown or
     * loading ends.
     */
    var btnTextValue: String? = null

    private val detailsAdapter = BottomSheetDetailsAdapter()

    /**
     * The running countdown coroutine, kept so it can be cancelled before another one starts.
     */
    private var timerJob: Job? = null

    init {
        initializeView(context)
    }

    fun setButtonText(text: String) {
        btnTextValue = text
        btnText?.text = text
    }

    fun setOnButtonClickListener(onClick: () -> Unit) {
        btnText?.setOnClickListener { onClick() }
    }

    fun injectDetails(details: List<BottomSheetDetailModel>) {
        detailsAdapter.submitList(details)
    }

    fun setButtonLoadingState(isProgress: Boolean) {
        if (isProgress) {
            // Cancelling here stops the countdown from writing text over the cleared, spinning
            // button.
            timerJob?.cancel()
        }
        // Leaving loading only restores the label; a cancelled countdown does not resume.
        btnText?.text = if (isProgress) "" else btnTextValue
        btnText?.isEnabled = !isProgress
        progressBar?.visibility = if (isProgress) View.VISIBLE else View.GONE
    }

    fun destroyTimer() {
        timerJob?.cancel()
        btnText?.text = btnTextValue
    }

    fun launchTimer(sec: Int, timerCallback: () -> Unit) {
        timerJob?.cancel()
        timerJob = CoroutineScope(Dispatchers.Main).launch {
            // With sec = 3 the button shows the label with 3, then 2, then 1 seconds, one second
            // apart, then the plain label before timerCallback runs. With sec of 0 or less the
            // loop is skipped and the callback runs without waiting.
            for (i in sec downTo 1) {
                btnText?.text =
                    "$btnTextValue ($i ${LocaleController.getString("TonHintTimerSec", R.string.TonHintTimerSec)})"
                delay(1000)
            }
            btnText?.text = btnTextValue.toString()
            timerCallback()
        }
    }

    private fun initializeView(context: Context) {
        // Inflation must come first so that the findViewById calls below resolve inside this view.
        inflate(context, R.layout.v_bottom_sheet_details, this)
        lineImage = findViewById(R.id.bottomSheetImageLine)
        titleText = findViewById(R.id.bottomSheetTextTitle)
        detailsRecycler = findViewById(R.id.bottomSheetDetailsRecycler)
        btnText = findViewById(R.id.bottomSheetTextButton)
        progressBar = findViewById(R.id.bottomSheetProgress)

        detailsRecycler?.setBackgroundColor(Color.TRANSPARENT)
        initView()
    }

    private fun initView() {
        // The handle drawable is picked once from the theme at construction.
        lineImage?.setImageResource(
            if (isDarkTheme()) R.drawable.ic_ton_bottom_sheet_line else R.drawable.ic_ton_bottom_sheet_line_day
        )
        titleText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        titleText?.text =
            LocaleController.getString("TonHintWithdrawalSheetPreview", R.string.TonHintWithdrawalSheetPreview)

        detailsRecycler?.adapter = detailsAdapter
        detailsRecycler?.layoutManager =
            LinearLayoutManager(detailsRecycler?.context)

        btnText?.background = Theme.createSimpleSelectorRoundRectDrawable(
            AndroidUtilities.dp(4f),
            Theme.getColor(Theme.key_featuredStickers_addButton),
            Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
        )
        btnText?.setLines(1)
        btnText?.setSingleLine(true)
        btnText?.gravity = Gravity.CENTER_HORIZONTAL
        btnText?.ellipsize = TextUtils.TruncateAt.END
        btnText?.gravity = Gravity.CENTER
        btnText?.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        btnText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        btnText?.typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
    }
}
