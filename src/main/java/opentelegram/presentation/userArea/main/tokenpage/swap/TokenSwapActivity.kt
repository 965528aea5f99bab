/*
 * Runs a screen that swaps an amount of the user's token into another token. The view model's
 * availableToSwapTokens list supplies upperToken, the entry whose name matches `token`, and
 * SwapTokenListActivity supplies bottomToken. Two text watchers link the amounts through
 * bottomToken.rate, and isUpperInputFocused picks which field is the source so that neither
 * watcher overwrites the field being typed in. Continue checks the limits and calls validateSwap
 * on ioScope. The result is handled on the main thread: a detail bottom sheet whose button starts
 * swapUseCase.swap, or an operation-canceled screen. Rotation asks the view model via rotateToken
 * and exchanges the two sides when the tokens LiveData answers.
 */
package opentelegram.presentation.userArea.main.tokenpage.swap

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import java.math.BigDecimal

import com.haroldadmin.cnradapter.NetworkResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import opentelegram.data.RateUtils
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.request.swap.CreateSwapRequest
import opentelegram.data.remote.dto.response.SwapToken
import opentelegram.data.remote.dto.response.SwapValidationResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.ioScope
import opentelegram.ioc.UseCaseServiceLocator
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.main.BaseBottomSheetOwnerActivity
import opentelegram.presentation.userArea.main.operationstate.OperationStateActivity
import opentelegram.presentation.userArea.main.operationstate.OperationSwapCanceled
import opentelegram.presentation.userArea.main.tokenpage.swap.swaptokenlist.SwapTokenListActivity
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailModel
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailsView
import opentelegram.utils.isDarkTheme
import opentelegram.utils.isRuVersion

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.AlertsCreator
import org.telegram.ui.Components.EditTextBoldWithoutCursor
import org.telegram.utils.toast

/**
 * Receives the user's token; its currency and amount fill the upper side until upperToken arrives
 * from the view model.
 */
class TokenSwapActivity(
    private val token: UserTokenResponse,
) : BaseBottomSheetOwnerActivity() {

    //region variables
    private val vm = TokenSwapViewModel(userId = userConfig.clientUserId)
    //endregion

    //region Views bind
    private var titleYouPayText: TextView? = null
    /**
     * Amount the user pays, in upperToken units; while it is the source it drives
     * bottomValueInput.
     */
    private var upperValueInput: EditTextBoldWithoutCursor? = null
    /**
     * Holds "<label> <amount> <currency>"; setUpperPercentageValue reads the amount back from this
     * text for MAX.
     */
    private var upperValueAvailableText: TextView? = null

    /**
     * Title above the receive side; initView sets its color and localized text.
     */
    private var titleYouGotText: TextView? = null
    /**
     * Shows "~" while the bottom value was computed from the rate, and is cleared on blank or zero
     * input.
     */
    private var bottomValueSign: TextView? = null
    /**
     * Amount received, equal to upper amount × bottomToken.rate, formatted to 8 places.
     */
    private var bottomValueInput: EditTextBoldWithoutCursor? = null

    /**
     * Shows "1 <upper> = <rate> <bottom>" once a bottom token is applied.
     */
    private var rateText: TextView? = null
    /**
     * Shown only for a non-zero, parsable inMin of the bottom token.
     */
    private var minLimitText: TextView? = null
    /**
     * Shown only for a non-zero, parsable inMax of the bottom token.
     */
    private var maxLimitText: TextView? = null

    /**
     * Its enabled state, colors and click listener are set together by setSwapButtonEnabledState;
     * isSwapButtonLoading changes only enabled state and text.
     */
    private var nextBtn: TextView? = null
    /**
     * Visible only while the validation request runs.
     */
    private var progressBar: View? = null

    /**
     * The icon that spins on rotation; rotateSwapImage below is the view that receives the click.
     */
    private var rotateSwapImageAnimation: ImageView? = null
    private var rotateSwapImage: ImageView? = null
    /**
     * The two dividers get a color filter only in the light theme.
     */
    private var dividerLeft: View? = null
    private var dividerRight: View? = null

    /**
     * Shows the upper currency; initView sets no click listener on it, so only the bottom token is
     * chosen by the user.
     */
    private var upperButtonLayout: View? = null
    private var upperButtonText: TextView? = null
    private var upperButtonImage: ImageView? = null

    /**
     * Before a token is chosen, shows a "choose token" label with the accent selector background;
     * applyBottomToken restyles it.
     */
    private var bottomButtonLayout: View? = null
    private var bottomButtonText: TextView? = null
    private var bottomButtonImage: ImageView? = null

    /**
     * The 25/50/75/MAX buttons each call setUpperPercentageValue.
     */
    private var setValue25Text: TextView? = null
    private var setValue50Text: TextView? = null
    private var setValue75Text: TextView? = null
    private var setValue100Text: TextView? = null

    //endregion

    //region local variables
    private var isUpperInputFocused = true

    /**
     * Null until availableToSwapTokens yields an entry named like `token`; while null, the
     * percentage buttons and the bottom button do nothing.
     */
    private var upperToken: SwapToken? = null
    /**
     * Set by the chooser callback or by proceedRotation; both watchers return at once while it or
     * its rate is null.
     */
    private var bottomToken: SwapToken? = null

    /**
     * Stored from availableToSwapTokens.
     */
    private var swapTokens: List<SwapToken>? = null
    /**
     * The list returned with the chosen bottom token; rotation is ignored while it is null, so it
     * needs a prior choice.
     */
    private var swapTokenList: List<SwapToken>? = null
    //endregion

    //region init
    override fun createView(context: Context): View {
        // Configures the action bar before the content view is built.
        createActionBar()

        // The touch listener consumes every touch on this FrameLayout.
        fragmentView = FrameLayout(context)
        fragmentView.setOnTouchListener { _, _ -> true }
        // The FrameLayout is passed as the parent for layout parameters; with attachToRoot false
        // the inflated layout becomes fragmentView and is what this method returns.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_token_swap, fragmentView as FrameLayout, false)

        // Each findViewById result stays null if the layout lacks the id, which every later `?.`
        // call tolerates.
        titleYouPayText = fragmentView?.findViewById(R.id.tokenSwapTextTitleYouPay)
        upperValueInput = fragmentView?.findViewById(R.id.tokenSwapTextUpperValue)
        upperValueAvailableText = fragmentView?.findViewById(R.id.tokenSwapTextUpperValueAvailable)
        titleYouGotText = fragmentView?.findViewById(R.id.tokenSwapTextTitleYouGot)
        bottomValueSign = fragmentView?.findViewById(R.id.tokenSwapTextBottomValueAroundSign)
        bottomValueInput = fragmentView?.findViewById(R.id.tokenSwapTextBottomValue)
        rateText = fragmentView?.findViewById(R.id.tokenSwapTextRate)
        minLimitText = fragmentView?.findViewById(R.id.tokenSwapTextMinLimit)
        maxLimitText = fragmentView?.findViewById(R.id.tokenSwapTextMaxLimit)
        nextBtn = fragmentView?.findViewById(R.id.tokenSwapTextNext)
        progressBar = fragmentView?.findViewById(R.id.tokenSwapProgress)
        rotateSwapImageAnimation = fragmentView?.findViewById(R.id.tokenSwapImageIcon)
        rotateSwapImage = fragmentView?.findViewById(R.id.tokenSwapImageRound)
        dividerLeft = fragmentView?.findViewById(R.id.tokenSwapDividerLeft)
        dividerRight = fragmentView?.findViewById(R.id.tokenSwapDividerRight)

        upperButtonLayout = fragmentView?.findViewById(R.id.tokenSwapLayoutUpperButton)
        upperButtonText = fragmentView?.findViewById(R.id.tokenSwapUpperButtonValue)
        upperButtonImage = fragmentView?.findViewById(R.id.tokenSwapUpperButtonImageChevron)

        bottomButtonLayout = fragmentView?.findViewById(R.id.tokenSwapLayoutBottomButton)
        bottomButtonText = fragmentView?.findViewById(R.id.tokenSwapBottomButtonValue)
        bottomButtonImage = fragmentView?.findViewById(R.id.tokenSwapBottomButtonImageChevron)

        setValue25Text = fragmentView?.findViewById(R.id.tokenSwap25value)
        setValue50Text = fragmentView?.findViewById(R.id.tokenSwap50value)
        setValue75Text = fragmentView?.findViewById(R.id.tokenSwap75value)
        setValue100Text = fragmentView?.findViewById(R.id.tokenSwap100value)

        // Views and watchers are set up first, then observers, then vm.viewCreated, so values the
        // view model posts find registered observers.
        initView(context)
        initObservers()
        vm.viewCreated()

        return fragmentView!!
    }

    /**
     * Styles every view, wires click listeners and installs the two linked text watchers.
     */
    private fun initView(context: Context) {
        if (!isDarkTheme()) {
            dividerLeft?.background?.colorFilter = PorterDuffColorFilter(context.resources.getColor(R.color.token_divider_color), PorterDuff.Mode.SRC)
            dividerRight?.background?.colorFilter = PorterDuffColorFilter(context.resources.getColor(R.color.token_divider_color), PorterDuff.Mode.SRC);
        }
        // Clicks go to the round image while the animation runs on the icon view.
        rotateSwapImage?.setOnClickListener { rotateSwapClicked() }

        upperButtonLayout?.setBackgroundResource(
            if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
            else R.drawable.round_corner_ton_button_background
        )

        upperButtonText?.setTextColor(context.resources.getColor(R.color.account_not_activated_night))
        upperButtonText?.text = token.currency
        // MULTIPLY tints the chevron with the same gray as the upper currency text.
        upperButtonImage?.colorFilter = PorterDuffColorFilter(upperButtonImage!!.context.resources.getColor(R.color.account_not_activated_night), PorterDuff.Mode.MULTIPLY)
        bottomButtonLayout?.setOnClickListener { bottomButtonClicked() }
        bottomButtonLayout?.background = Theme.createSimpleSelectorRoundRectDrawable(
            AndroidUtilities.dp(4f),
            Theme.getColor(Theme.key_featuredStickers_addButton),
            Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
        )

        bottomButtonText?.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        // Placeholder label until a token is picked in SwapTokenListActivity.
        bottomButtonText?.text = LocaleController.getString("TonHintSwapChooseToken", R.string.TonHintSwapChooseToken)

        upperValueInput?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        upperValueInput?.hint = "0.00"

        // Focus here makes the upper field the source; losing focus does not reset the flag, only
        // focus on the bottom field does.
        upperValueInput?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) isUpperInputFocused = hasFocus }

        upperValueInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

            // Example with rate "2.5" and input "4": 4 × 2.5 = 10.0, made plain and formatted to 8
            // places into the bottom field with "~". The button is enabled only for 0 < amount ≤
            // upperToken.amount; blank input clears the bottom field when this field is the
            // source.
            override fun afterTextChanged(s: Editable) {
                if (bottomToken == null || bottomToken!!.rate == null) return
                val plainString = s.toString()
                if (plainString.isBlank().and(isUpperInputFocused)) {
                    bottomValueInput?.setText("")
                    bottomValueSign?.text = ""
                }

                // Unparsable text such as "" leaves the rest untouched, after the blank case above
                // has already cleared the other field.
                val doubleValue = plainString.toDoubleOrNull() ?: return
                if (doubleValue == 0.0)  {
                    setSwapButtonEnabledState(false)
                    bottomValueSign?.text = ""
                    return
                }

                // A null or unparsable balance keeps the button disabled.
                val upperTokenAmount = upperToken?.amount?.toDoubleOrNull()

                if (upperTokenAmount == null) {
                    setSwapButtonEnabledState(false)
                } else if (doubleValue > upperTokenAmount) {
                    setSwapButtonEnabledState(false)
                } else {
                    setSwapButtonEnabledState(true)
                }

                // When the bottom field is the source, the bottom watcher's setText lands here.
                // Returning before writing back keeps the two watchers from feeding each other,
                // while the enable check above still runs.
                if (!isUpperInputFocused) return

                try {
                    val result = doubleValue * bottomToken!!.rate!!.toDouble()
                    // Double.toString gives exponent form for small values, so the BigDecimal
                    // round trip makes "1.0E-5" into "0.000010" before formatting.
                    val string = BigDecimal(result.toString()).toPlainString()
                    bottomValueInput?.setText(RateUtils.formatPlainString(string, 8))
                    bottomValueSign?.text = "~"
                } catch (_: Exception) { }
            }
        })
        bottomValueSign?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))

        bottomValueInput?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        bottomValueInput?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus -> if (hasFocus) isUpperInputFocused = false }
        bottomValueInput?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = Unit

                // Mirrors the upper watcher in the other direction. With rate "2.5" and bottom
                // "10", the upper field gets 10 / 2.5 = 4.0. This watcher does not set the button
                // state itself; the upper watcher does, when the new upper text fires it.
                override fun afterTextChanged(s: Editable) {
                    if (bottomToken == null || bottomToken!!.rate == null) return
                    val plainString = s.toString()
                    if (plainString.isBlank().and(!isUpperInputFocused)) {
                        upperValueInput?.setText("")
                        bottomValueSign?.text = ""
                    }

                    val doubleValue = plainString.toDoubleOrNull() ?: return
                    if (doubleValue == 0.0) {
                        setSwapButtonEnabledState(false)
                        bottomValueSign?.text = ""
                        return
                    }

                    // Returns when the upper field is the source, so the upper watcher's setText
                    // on this field does not rewrite the upper field.
                    if (isUpperInputFocused) return

                    try {
                        // A rate of "0" gives Infinity, and BigDecimal("Infinity") throws
                        // NumberFormatException, which the catch absorbs, leaving the upper field
                        // unchanged.
                        val result = doubleValue / bottomToken!!.rate!!.toDouble()
                        val string = BigDecimal(result.toString()).toPlainString()
                        upperValueInput?.setText(
                            RateUtils.formatPlainString(string, 8)
                        )
                        bottomValueSign?.text = "~"
                    } catch (_: Exception) { }
                }
            }
        )
        bottomValueInput?.hint = "0.00"

        titleYouPayText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        titleYouPayText?.text = LocaleController.getString("TonHintSwapYouPay", R.string.TonHintSwapYouPay)

        upperValueAvailableText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        // An unparsable or null amount leaves the available text empty; MAX then has nothing to
        // read.
        token.amount?.toBigDecimalOrNull()?.toPlainString()?.let {
            upperValueAvailableText?.text = "${LocaleController.getString("TonHintSwapAvailable", R.string.TonHintSwapAvailable)} ${RateUtils.formatPlainString(it, 8)} ${token.currency}"
        }

        titleYouGotText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        titleYouGotText?.text = LocaleController.getString("TonHintSwapYouGet", R.string.TonHintSwapYouGet)

        rateText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        minLimitText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        maxLimitText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))

        // Starts with the disabled colors; setSwapButtonEnabledState replaces them once an amount
        // is checked.
        nextBtn?.background = Theme.createSimpleSelectorRoundRectDrawable(
            AndroidUtilities.dp(4f),
            nextBtn!!.context.resources.getColor(R.color.swap_button_disabled),
            nextBtn!!.context.resources.getColor(R.color.swap_button_disabled)
        )
        nextBtn?.setLines(1)
        nextBtn?.isSingleLine = true
        nextBtn?.gravity = Gravity.CENTER_HORIZONTAL
        nextBtn?.ellipsize = TextUtils.TruncateAt.END
        nextBtn?.gravity = Gravity.CENTER
        nextBtn?.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
        nextBtn?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        nextBtn?.typeface =  AndroidUtilities.getTypeface("fonts/rmedium.ttf")
        nextBtn?.text =  LocaleController.getString("TonBtnContinue", R.string.TonBtnContinue)

        // One theme-dependent background shared by the four percentage buttons.
        val bg = if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
        else R.drawable.round_corner_ton_button_background
        setValue25Text?.setOnClickListener { set25ValueClicked() }
        setValue25Text?.setBackgroundResource(bg)
        setValue25Text?.setTextColor(context.resources.getColor(R.color.account_not_activated_night))
        setValue25Text?.text = "25%"

        setValue50Text?.setOnClickListener { set50ValueClicked() }
        setValue50Text?.setBackgroundResource(bg)
        setValue50Text?.setTextColor(context.resources.getColor(R.color.account_not_activated_night))
        setValue50Text?.text = "50%"

        setValue75Text?.setOnClickListener { set75ValueClicked() }
        setValue75Text?.setBackgroundResource(bg)
        setValue75Text?.setTextColor(context.resources.getColor(R.color.account_not_activated_night))
        setValue75Text?.text = "75%"

        setValue100Text?.setOnClickListener { set100ValueClicked() }
        setValue100Text?.setBackgroundResource(bg)
        setValue100Text?.setTextColor(context.resources.getColor(R.color.account_not_activated_night))
        // MAX is handled apart from the others and copies the displayed available amount.
        setValue100Text?.text = "MAX"
    }

    /**
     * The observers are registered with observeForever, so they must be removed here or they would
     * keep running after the screen is gone.
     */
    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }
    //endregion

    //region observers
    private fun initObservers() {
        // No lifecycle owner is used; destroyObservers undoes these three registrations.
        vm.toastMessage.observeForever(toastObserver)
        vm.availableToSwapTokens.observeForever(availableToSwapTokensObserver)
        vm.tokens.observeForever(tokensObserver)
    }

    private fun destroyObservers() {
        vm.toastMessage.removeObserver(toastObserver)
        vm.availableToSwapTokens.removeObserver(availableToSwapTokensObserver)
        vm.tokens.removeObserver(tokensObserver)
    }

    private val toastObserver = Observer<String?> { message -> toast(this, message) }

    /**
     * Matching is by name against the user's token; no match leaves upperToken null.
     */
    private val availableToSwapTokensObserver = Observer<List<SwapToken>> { list ->
        swapTokens = list
        upperToken = list.firstOrNull { it.name == token.name }
    }

    /**
     * Each emission answers a vm.rotateToken call and carries the list used to look up the new
     * bottom token.
     */
    private val tokensObserver = Observer<List<SwapToken>> { list -> proceedRotation(list) }
    //endregion

    //region logic

    private fun rotateSwapClicked() {
        // Requires that a bottom token has been chosen at least once.
        if (swapTokenList == null) return

        // The result comes back through tokensObserver; the animation below starts at once and
        // does not wait for it.
        bottomToken?.let { vm.rotateToken(it) }

        // A half turn around the icon's center, 600 ms, at constant speed.
        val rotate = RotateAnimation(
            0f, 180f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )

        rotate.duration = 600
        rotate.interpolator = LinearInterpolator()

        rotateSwapImageAnimation?.startAnimation(rotate)
    }

    /**
     * Exchanges sides: the old bottom becomes upper, and the new bottom is the entry in `list`
     * whose code equals the old upper's code, so its rate and limits come from the fresh list. If
     * no code matches, bottomToken becomes null.
     */
    private fun proceedRotation(list: List<SwapToken>?) {
        val upper = upperToken
        upperToken = bottomToken
        bottomToken = list?.firstOrNull { it.code == upper?.code }
        // Upper is applied first so the rate and limit texts built in applyBottomToken use the new
        // upper currency.
        applyUpperToken()
        applyBottomToken()
    }

    /**
     * Opens the token chooser for the current upper token; its callback stores the returned list
     * and token and refreshes the bottom side.
     */
    private fun bottomButtonClicked() {
        if (upperToken == null) return
        presentFragment(
            SwapTokenListActivity(
                chosenToken = upperToken!!,
                chosenTokenCallback = { token, list ->
                    swapTokenList = list
                    bottomToken = token
                    applyBottomToken()
                }
            )
        )
    }

    /**
     * Shows the upper currency and its available amount, formatted to 8 places; a null upperToken
     * changes nothing.
     */
    private fun applyUpperToken() {
        val currentToken = upperToken ?: return

        upperButtonText?.text = currentToken.currency
        currentToken.amount?.toBigDecimalOrNull()?.toPlainString()?.let {
            upperValueAvailableText?.text = "${LocaleController.getString("TonHintSwapAvailable", R.string.TonHintSwapAvailable)} ${RateUtils.formatPlainString(it, 8)} ${currentToken.currency}"
        }
    }

    /**
     * Restyles the bottom button from the placeholder look to the chosen one, then refreshes the
     * rate, the limits, the derived bottom amount and the button state.
     */
    private fun applyBottomToken() {
        bottomButtonLayout?.setBackgroundResource(
            if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
            else R.drawable.round_corner_ton_button_background
        )

        bottomButtonText?.setTextColor(bottomButtonText!!.context.resources.getColor(R.color.account_not_activated_night))
        bottomButtonText?.text = bottomToken?.currency

        bottomButtonImage?.colorFilter = PorterDuffColorFilter(bottomButtonImage!!.context.resources.getColor(R.color.account_not_activated_night), PorterDuff.Mode.MULTIPLY)

        rateText?.visibility = View.VISIBLE
        // With a null bottom token the parts print as "null".
        rateText?.text = "1 ${upperToken?.currency} = ${bottomToken?.rate} ${bottomToken?.currency}"

        val minLimit = bottomToken?.inMin
        val maxLimit = bottomToken?.inMax

        // A limit of zero or an unparsable limit is not shown, nor is one of an earlier token.
        minLimitText?.visibility = View.GONE
        maxLimitText?.visibility = View.GONE
        minLimit?.toDoubleOrNull()?.let { limit ->
            if (limit != 0.0) {
                minLimitText?.visibility = View.VISIBLE
                // Limits are shown in the upper currency because canProceedLimits compares them
                // with the upper amount.
                minLimitText?.text = "${LocaleController.getString("TonHintSwapMinLimit", R.string.TonHintSwapMinLimit)} $limit ${upperToken?.currency}"
            }
        }
        maxLimit?.toDoubleOrNull()?.let { limit ->
            if (limit != 0.0) {
                maxLimitText?.visibility = View.VISIBLE
                maxLimitText?.text = "${LocaleController.getString("TonHintSwapMaxLimit", R.string.TonHintSwapMaxLimit)} $limit ${upperToken?.currency}"
            }
        }

        // Recomputes the bottom amount from the current upper text with the new rate, whichever
        // field is focused; the resulting bottom watcher call writes upper back only when the
        // bottom field is the source.
        if (bottomToken?.rate != null) {
            val rate = bottomToken!!.rate!!.toDoubleOrNull()

            if (rate != null) {
                val upperAmount = upperValueInput?.text.toString().toDoubleOrNull()
                if (upperAmount != null) {
                    val bottomAmount = upperAmount * rate
                    val toSetText = BigDecimal(bottomAmount.toString()).toPlainString()
                    bottomValueInput?.setText(RateUtils.formatPlainString(toSetText, 8))
                }
            }
        }

        // Same rule as the upper watcher: enabled only for 0 < amount ≤ upperToken.amount;
        // unparsable text leaves the state unchanged.
        val upperAmount = upperValueInput?.text.toString().toDoubleOrNull()
        upperAmount ?: return
        if (upperAmount == 0.0) {
            setSwapButtonEnabledState(false)
        } else {
            val upperTokenAmount = upperToken?.amount?.toDoubleOrNull()

            if (upperTokenAmount == null) {
                setSwapButtonEnabledState(false)
            } else setSwapButtonEnabledState(upperAmount <= upperTokenAmount)
        }
    }

    /**
     * Passing false enables the button and restores its label whatever the amount; the click
     * listener is left as set before.
     */
    internal fun isSwapButtonLoading(isLoading: Boolean) {
        nextBtn?.isEnabled = isLoading.not()
        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        nextBtn?.text = if (isLoading) "" else LocaleController.getString("TonBtnContinue", R.string.TonBtnContinue)
    }

    /**
     * The disabled branch installs an empty listener in place of nextClicked, so colors, enabled
     * flag and action always change together.
     */
    private fun setSwapButtonEnabledState(isEnabled: Boolean) {
        nextBtn?.isEnabled = isEnabled

        if (isEnabled) {
            nextBtn?.background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )

            nextBtn?.setOnClickListener { nextClicked() }
        } else {
            nextBtn?.background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f),
                nextBtn!!.context.resources.getColor(R.color.swap_button_disabled),
                nextBtn!!.context.resources.getColor(R.color.swap_button_disabled)
            )

            nextBtn?.setOnClickListener {  }
        }
    }

    /**
     * Checks the entered amount against the bottom token's inMin and inMax, the limits shown on
     * screen. It shows a toast and returns false on the first failure. A missing or unparsable
     * amount gives the generic error.
     */
    private fun canProceedLimits(): Boolean {
        val upperAmount = upperValueInput?.text.toString().toDoubleOrNull()

        if (upperAmount == null) {
            toast(this, BaseViewModel.errorMessage)
            return false
        }

        // Without a bottom token no limit is checked. Example: inMin "10" with amount 5 gives the
        // min-limit toast; inMax "100" with 150 gives the max one.
        if (bottomToken != null) {
            bottomToken!!.inMin?.toDoubleOrNull()?.let { minLimit ->
                if (upperAmount < minLimit) {
                    toast(this, LocaleController.getString("TonHintSwapMinLimitOver", R.string.TonHintSwapMinLimitOver))
                    return false
                }
            }

            bottomToken!!.inMax?.toDoubleOrNull()?.let { maxLimit ->
                if (upperAmount > maxLimit) {
                    toast(this, LocaleController.getString("TonHintSwapMaxLimitOver", R.string.TonHintSwapMaxLimitOver))
                    return false
                }
            }
        }

        return true
    }

    /**
     * Checks limits and required values, shows loading, validates on the IO scope, then branches
     * on the response on the main thread.
     */
    private fun nextClicked() {
        if (canProceedLimits().not()) return
        val upperAmount = upperValueInput?.text.toString().toDoubleOrNull()
        val upperCode = upperToken?.code
        val bottomCode = bottomToken?.code

        if (upperAmount == null || upperCode == null || bottomCode == null) {
            toast(this, BaseViewModel.errorMessage)
            return
        }
        // The button stays disabled until the response handler below clears loading.
        isSwapButtonLoading(true)

        // The request runs on ioScope; UI work is moved to a new Main-dispatcher scope afterwards.
        ioScope.launch {
            val response = HttpClient.client.validateSwap(
                uid = userConfig.clientUserId,
                request = CreateSwapRequest(
                   source = upperCode,
                   dest = bottomCode,
                   amount = upperAmount
                )
            )
            CoroutineScope(Dispatchers.Main).launch {
                // Loading is cleared before branching, so every outcome restores the button.
                isSwapButtonLoading(false)
                when (response) {
                    is NetworkResponse.Success -> {
                        // A body with success other than true is a refusal; its message is picked
                        // by locale and shown on the canceled-operation screen.
                        if (response.body.success == true) showBottomSheet(response.body)
                        else {
                            val serverMessage = if (isRuVersion()) response.body.messageRu else response.body.messageEn
                            presentFragment(
                                OperationStateActivity(
                                    state = OperationSwapCanceled(
                                        message = serverMessage
                                    )
                                ),
                                true
                            )
                        }
                    }
                    is NetworkResponse.ServerError -> {
                        // The error body may be null; then a generic toast is shown and the
                        // canceled screen gets a null message.
                        val serverMessage = if (isRuVersion()) response.body?.messageRu else response.body?.messageEn
                        if (serverMessage == null) toast(this@TokenSwapActivity, BaseViewModel.serverNotRespondMessage)
                        presentFragment(
                            OperationStateActivity(
                                state = OperationSwapCanceled(
                                    message = serverMessage
                                )
                            ),
                            true
                        )
                    }
                    is NetworkResponse.NetworkError -> {
                        // Network and unknown errors show a toast and the canceled screen without
                        // a server message.
                        toast(this@TokenSwapActivity, BaseViewModel.connectionErrorMessage)
                        presentFragment(OperationStateActivity(state = OperationSwapCanceled()), true)
                    }
                    is NetworkResponse.UnknownError -> {
                        toast(this@TokenSwapActivity, BaseViewModel.unknownErrorMessage)
                        presentFragment(OperationStateActivity(state = OperationSwapCanceled()), true)
                    }
                }
            }
        }

    }

    /**
     * Builds rows for source name, target name, the rate from the response, an optional commission
     * and the total, then shows them in a full-screen bottom sheet.
     */
    internal fun showBottomSheet(response: SwapValidationResponse) {
        val list = arrayListOf(
            BottomSheetDetailModel(
                title = LocaleController.getString("TonHintSwapSheetGet", R.string.TonHintSwapSheetGet),
                value = upperToken?.name.toString()
            ),
            BottomSheetDetailModel(
                title = LocaleController.getString("TonHintSwapSheetReceive", R.string.TonHintSwapSheetReceive),
                value = bottomToken?.name.toString()
            ),
            BottomSheetDetailModel(
                title = LocaleController.getString("TonHintSwapSheetRate", R.string.TonHintSwapSheetRate),
                value = "1 ${upperToken?.currency} = ${response.rate} ${bottomToken?.currency}"
            )
        )

        // A null or unparsable commission adds no row.
        response.commission_amount?.toBigDecimalOrNull()?.toPlainString()?.let {
            // Trailing zeros and a dangling separator are cut, for example "2.00000000" to "2" and
            // "0.50000000" to "0.5".
            val commAmount = RateUtils.formatPlainString(it, 8)
                .trimEnd('0')
                .trimEnd('.')
                .trimEnd(',')
            val commCurrency = response.commission_currency ?: ""
            // A null value or the literal text "null" gives no suffix; any other text is appended
            // after a space.
            val commText = if (response.commission_text == null || response.commission_text == "null") { "" } else " ${response.commission_text}"

            list.add(
                BottomSheetDetailModel(
                    title = LocaleController.getString("TonHintWithdrawalSheetCommission", R.string.TonHintWithdrawalSheetCommission),
                    value = "$commAmount $commCurrency$commText"
                )
            )
        }

        // The total row shows outAmount from the response, not the amount in the bottom field.
        list.add(
            BottomSheetDetailModel(
                title = LocaleController.getString("TonHintSwapSheetTotal", R.string.TonHintSwapSheetTotal),
                value = "${response.outAmount} ${bottomToken?.currency.toString()}",
                true
            )
        )
        val sheetBuilder = BottomSheet.Builder(parentActivity)
        // bottomSheetView and bottomSheet are kept in fields so the button handler and the timer
        // can dismiss the sheet.
        bottomSheetView = BottomSheetDetailsView(fragmentView.context)
        bottomSheetView?.apply {
            setButtonText(LocaleController.getString("TonBtnSwap", R.string.TonBtnSwap))
            injectDetails(list)
            setOnButtonClickListener {
                // The upper amount is parsed back to a Double, so "4" appears as "4.0" in the
                // message, for example "4.0 A -> 10 B".
                val upperString = "${upperValueInput?.text.toString().toDoubleOrNull()} ${upperToken?.currency}"
                val bottomString = "${response.outAmount} ${bottomToken?.currency}"
                bottomSheetButtonClicked(
                    operationId = response.operationId,
                    message = "$upperString -> $bottomString"
                )
            }
        }
        sheetBuilder.setCustomView(bottomSheetView)
        sheetBuilder.setUseFullWidth(true)
        sheetBuilder.setUseFullscreen(true)
        bottomSheet = sheetBuilder.show()
        // The timer callback dismisses the sheet if it is still showing when the timer ends.
        bottomSheetView?.launchTimer(120) { bottomSheet?.dismiss() }
    }

    /**
     * Dismisses the sheet, then needs the operation id from validation; without it only a toast is
     * shown and no swap is started.
     */
    private fun bottomSheetButtonClicked(operationId: String?, message: String) {
        bottomSheet?.dismiss()

        if (operationId == null) {
            toast(this, "${BaseViewModel.errorMessage} validationId is null")
            return
        }

        // The dialog is shown and the swap starts right away; swap does not wait for a choice in
        // the dialog.
        showAlert()

        UseCaseServiceLocator.swapUseCase.swap(
            clientUserId = userConfig.clientUserId,
            validationId = operationId,
            message = message
        )
    }

    private fun showAlert() {
        // Without a parent activity no dialog appears, yet the caller still starts the swap.
        if (parentActivity == null) return

        showDialog(
            AlertsCreator.createTeegraOperationProceedDialog(parentActivity) {
                if (it == 1) {
                    finishFragment()
                } else {
                    finishFragment()
                }
            }.create()
        )
    }
    //endregion

    //region ACTIONS
    private fun set25ValueClicked() = setUpperPercentageValue(0.25)

    private fun set50ValueClicked() = setUpperPercentageValue(0.5)

    private fun set75ValueClicked() = setUpperPercentageValue(0.75)

    private fun set100ValueClicked() = setUpperPercentageValue(1.0)

    /**
     * Example for 25% with a balance of "8": 8 × 0.25 = 2.0, formatted to 8 places. The other
     * fractions use upperToken.amount; MAX copies the displayed text instead.
     */
    private fun setUpperPercentageValue(percentage: Double) {
        val currentToken = upperToken ?: return
        // The upper field takes focus and so becomes the source: its watcher fills the bottom
        // field.
        upperValueInput?.requestFocus()

        // Exact comparison is fine here because only the MAX button passes the literal 1.0.
        if (percentage == 1.0) {
            // The available amount is the second word of "<label> <amount> <currency>"
            val maxAmount = upperValueAvailableText?.text?.toString()
                ?.substringAfter(" ")
                ?.substringBefore(" ")

            // Sets the parsed text into the focused upper field, so its watcher updates the bottom
            // side and the button state.
            upperValueInput?.setText(maxAmount)

        } else {
            currentToken.amount?.toDoubleOrNull()?.let { amount ->
                val resultUpperAmount = amount * percentage
                val toSetText = BigDecimal(resultUpperAmount.toString()).toPlainString()
                upperValueInput?.setText(
                    RateUtils.formatPlainString(toSetText, 8)
                )
            }
        }
    }
    //endregion

    //region AB
    private fun createActionBar() {
        // Does nothing while actionBar is null.
        actionBar?.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleSwap", R.string.TonTitleSwap))
            // Only id -1 is handled, and it closes the screen.
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    when (id) {
                        -1 -> finishFragment()
                    }
                }
            })
        }
    }
    //endregion

    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        // Registers the root background and four action bar keys; the other views get their colors
        // once in initView.
        val themeDescriptions: ArrayList<ThemeDescription> = ArrayList()

        themeDescriptions.add(ThemeDescription(
            fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))

        themeDescriptions.add(ThemeDescription(
            actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        themeDescriptions.add(ThemeDescription(
            actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
        themeDescriptions.add(ThemeDescription(
            actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
        themeDescriptions.add(ThemeDescription(
            actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))


        return themeDescriptions
    }

    companion object
}
