/*
 * Shows one screen for the progress or outcome of a deposit, withdrawal or swap, driven by an
 * OperationState value. createView sets the action bar title from the starting state, inflates the
 * layout, styles the views and then renders the state through applyState. For a waiting
 * withdrawal, applyState starts a confirmation request on the IO scope. That request's result is
 * posted to the main thread and rendered through applyState again, as completed or canceled. The
 * job field ties that request to the fragment lifecycle: it blocks a second request while one is
 * active and is cancelled on destroy.
 */
package opentelegram.presentation.userArea.main.operationstate

import android.content.Context
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.haroldadmin.cnradapter.NetworkResponse

import java.net.HttpURLConnection
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalConfirmationRequest
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalValidationResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.utils.isDarkTheme

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription

/**
 * state starts as the constructor value and is replaced by each applyState call, so it holds the
 * last state rendered or requested; initActionBar reads it only when the view is created.
 */
class OperationStateActivity(
    private var state: OperationState
) : BaseTonWalletFragment() {

    /**
     * View references stay null until createView finds them, and every use goes through a safe
     * call, so applyState called before createView only records the state.
     */
    private var image: ImageView? = null
    private var progressBar: View? = null
    private var statusTitleText: TextView? = null
    private var statusText: TextView? = null
    private var watchDetailsText: TextView? = null
    private var closeText: TextView? = null
    /**
     * Tracks the withdrawal confirmation request; while it is active no second request starts, and
     * onFragmentDestroy cancels and clears it.
     */
    private var job: Job? = null

    override fun createView(context: Context?): View {
        // Without a context nothing is built and whatever fragmentView currently holds is
        // returned.
        if (context == null) return fragmentView
        // Runs before the layout exists because it only needs actionBar and the current state.
        initActionBar()

        // This FrameLayout is only the parent used to resolve the inflated root's layout params;
        // with attachToRoot false the inflated view then replaces it as fragmentView.
        fragmentView = FrameLayout(context)
        fragmentView.setOnTouchListener { v, event -> true }

        val view =
            LayoutInflater.from(context).inflate(R.layout.f_operation_state, fragmentView as FrameLayout, false)
        fragmentView = view
        image = view.findViewById(R.id.operationStateImage)
        progressBar = view.findViewById(R.id.operationStateProgress)
        statusTitleText = view.findViewById(R.id.operationStateTitle)
        statusText = view.findViewById(R.id.operationStateText)
        watchDetailsText = view.findViewById(R.id.operationStateTextWatchDetails)
        closeText = view.findViewById(R.id.operationStateTextClose)
        // Order matters: the view fields must be assigned before initView and applyState,
        // otherwise their safe calls would skip every update.
        initView()
        applyState(state)
        return fragmentView
    }

    private fun close() {
        finishFragment()
    }

    private fun watchDetails() {
        // Intentionally does nothing
    }

    private fun initView() {
        // Colors are read from the current theme once here; these text views are not listed in
        // getThemeDescriptions, so a later theme change does not recolor them.
        statusTitleText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        statusText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        watchDetailsText?.run {
            background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f), Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )
            setLines(1)
            isSingleLine = true
            gravity = Gravity.CENTER_HORIZONTAL
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            setTextSize(
                TypedValue.COMPLEX_UNIT_DIP, 14f
            )
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            text = LocaleController.getString(
                "TonHintOperationStateWatchDetails",
                R.string.TonHintOperationStateWatchDetails
            )
            // The click is wired, but watchDetails has an empty body, so tapping the button has no
            // effect.
            setOnClickListener {
                watchDetails()
            }
        }
        closeText?.let {
            // The dark-theme check runs once at view creation, so the close button background does
            // not follow a later theme switch.
            it.setBackgroundResource(if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night else R.drawable.round_corner_ton_button_background)
            it.text = LocaleController.getString("HintClose", R.string.HintClose)
            it.setOnClickListener { close() }
        }
    }

    /**
     * Waiting states show the progress bar and leave the close button's visibility as the layout
     * sets it. Result states show the close button and title and hide the progress bar. The state
     * is kept, so a recreated view shows it; the action bar title follows it only then.
     */
    internal fun applyState(state: OperationState) {
        // Stored before rendering so that a recreated view, through createView, shows this state
        // rather than the constructor one.
        this.state = state
        when (state) {
            is OperationDepositWaiting -> {
                progressBar?.visibility = View.VISIBLE
                statusTitleText?.visibility = View.GONE
                // The deposit amount from state.value is formatted into the localized waiting
                // text.
                statusText?.text = LocaleController.formatString(
                    "TonHintOperationStateWaitingDeposit",
                    R.string.TonHintOperationStateWaitingDeposit,
                    state.value
                )
                image?.setImageResource(
                    if (isDarkTheme()) R.drawable.ic_ton_operation_wait_night else R.drawable.ic_ton_operation_wait_day
                )
            }
            is OperationWithdrawalWaiting -> {
                progressBar?.visibility = View.VISIBLE
                statusTitleText?.visibility = View.GONE
                statusText?.text = LocaleController.getString(
                    "TonHintOperationStateWaitingWithdrawal",
                    R.string.TonHintOperationStateWaitingWithdrawal
                )
                image?.setImageResource(
                    if (isDarkTheme()) R.drawable.ic_ton_operation_wait_night else R.drawable.ic_ton_operation_wait_day
                )
                // A request still in flight is not sent again.
                startWithdrawalConfirmationRequest(state.validationResponse)
            }
            is OperationDepositCompleted -> {
                closeText?.visibility = View.VISIBLE
                statusTitleText?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                statusTitleText?.text = LocaleController.getString(
                    "TonHintOperationStateSuccessfulDepositTitle",
                    R.string.TonHintOperationStateSuccessfulDepositTitle
                )
                // As in the waiting case, state.value fills the placeholder of the success text.
                statusText?.text = LocaleController.formatString(
                    "TonHintOperationStateSuccessfulDeposit",
                    R.string.TonHintOperationStateSuccessfulDeposit,
                    state.value
                )
                image?.setImageResource(
                    if (isDarkTheme()) R.drawable.ic_ton_operation_success_night else R.drawable.ic_ton_operation_success_day
                )
            }
            is OperationWithdrawalCompleted -> {
                closeText?.visibility = View.VISIBLE
                statusTitleText?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                statusTitleText?.text = LocaleController.getString(
                    "TonHintOperationStateSuccessfulWithdrawalTitle",
                    R.string.TonHintOperationStateSuccessfulWithdrawalTitle
                )
                statusText?.text = LocaleController.getString(
                    "TonHintOperationStateSuccessfulWithdrawal",
                    R.string.TonHintOperationStateSuccessfulWithdrawal
                )
                image?.setImageResource(
                    if (isDarkTheme()) R.drawable.ic_ton_operation_success_night else R.drawable.ic_ton_operation_success_day
                )
            }
            is OperationWithdrawalCanceled -> {
                closeText?.visibility = View.VISIBLE
                statusTitleText?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                statusTitleText?.text = LocaleController.getString(
                    "TonHintOperationStateFailedWithdrawalTitle",
                    R.string.TonHintOperationStateFailedWithdrawalTitle
                )
                statusText?.text = LocaleController.getString(
                    "TonHintOperationStateFailedWithdrawal",
                    R.string.TonHintOperationStateFailedWithdrawal
                )
                image?.setImageResource(
                    if (isDarkTheme()) R.drawable.ic_ton_operation_failed_night else R.drawable.ic_ton_operation_failed_day
                )
            }
            is OperationSwapCanceled -> {
                closeText?.visibility = View.VISIBLE
                statusTitleText?.visibility = View.VISIBLE
                progressBar?.visibility = View.GONE
                statusTitleText?.text = LocaleController.getString(
                    "TonHintOperationStateFailedSwapTitle",
                    R.string.TonHintOperationStateFailedSwapTitle
                )
                statusText?.text = LocaleController.getString(
                    "TonHintOperationStateFailedSwap",
                    R.string.TonHintOperationStateFailedSwap
                )
                image?.setImageResource(
                    if (isDarkTheme()) R.drawable.ic_ton_operation_failed_night else R.drawable.ic_ton_operation_failed_day
                )
            }
        }
    }

    private fun startWithdrawalConfirmationRequest(response: WithdrawalValidationResponse) {
        // A null withdrawId sends no request, so the screen stays in the waiting layout with the
        // progress bar showing.
        val withdrawId = response.withdrawId ?: return
        // Guards against duplicate requests when applyState is called again with a waiting
        // withdrawal while the first call is still running.
        if (job?.isActive == true) return
        // The request runs on ioScope; the only link to the fragment is the stored job, which
        // onFragmentDestroy cancels.
        job = ioScope.launch {
            val result = HttpClient.client.confirmWithdrawal(
                uid = userConfig.clientUserId,
                request = WithdrawalConfirmationRequest(withdrawId)
            )
            // The main-thread block is launched in a new scope, not as a child of job, so once the
            // response has arrived, cancelling job no longer stops this UI update.
            CoroutineScope(Dispatchers.Main).launch {
                if (result is NetworkResponse.Success) {
                    // Only a successful response with code 202 counts as completed; for example, a
                    // success with 200, or any error or failure response, renders
                    // OperationWithdrawalCanceled.
                    if (result.code == HttpURLConnection.HTTP_ACCEPTED)
                        applyState(OperationWithdrawalCompleted)
                    else
                        applyState(OperationWithdrawalCanceled)
                } else
                    applyState(OperationWithdrawalCanceled)
            }
        }
    }

    override fun onFragmentDestroy() {
        job?.cancel()
        // Clearing the reference means the active check in startWithdrawalConfirmationRequest sees
        // no job.
        job = null
        super.onFragmentDestroy()
    }

    private fun initActionBar() {
        // The when is used as an expression with no else branch, so every OperationState subtype
        // must appear here; waiting states get their own titles and result states share a success
        // or a failure title.
        val title = when (state) {
            is OperationDepositWaiting -> LocaleController.getString(
                "TonTitleOperationStateWaitingDeposit",
                R.string.TonTitleOperationStateWaitingDeposit
            )
            is OperationWithdrawalWaiting -> LocaleController.getString(
                "TonTitleOperationStateWaitingWithdrawal",
                R.string.TonTitleOperationStateWaitingWithdrawal
            )
            is OperationDepositCompleted,
            is OperationWithdrawalCompleted
            -> LocaleController.getString(
                "TonTitleOperationStateSuccessful", R.string.TonTitleOperationStateSuccessful
            )
            is OperationWithdrawalCanceled,
            is OperationSwapCanceled -> LocaleController.getString(
                "TonTitleOperationStateFailed", R.string.TonTitleOperationStateFailed
            )
        }

        actionBar?.run {
            setTitle(title)
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Only item id -1 finishes the fragment; any other id is ignored.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        // A new list is built on each call; it covers the fragment background and the action bar
        // background, icon, title and selector colors.
        val themeDescriptions = ArrayList<ThemeDescription>()
        themeDescriptions.add(
            ThemeDescription(
                fragmentView, ThemeDescription.FLAG_BACKGROUND, null,
                null, null, null, Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_BACKGROUND,
                null, null, null, null, Theme.key_actionBarDefault
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null, null, null, null, Theme.key_actionBarDefaultIcon
            )
        )

        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_TITLECOLOR,
                null, null, null, null, Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR,
                null, null, null, null, Theme.key_actionBarDefaultSelector
            )
        )

        return themeDescriptions
    }
}
