/*
 * Screen for withdrawing a token to a fiat card. The user enters a card number and either a token
 * amount or a fiat amount, and the other amount is recomputed from the view model's rate.
 * createView inflates the layout, binds the views, styles them in initView, attaches LiveData
 * observers to WithdrawalViewModel and then tells the view model which token and direction were
 * opened. Pressing the enabled button sends the entered values to the view model; its events lead
 * to a gas confirmation screen, or to a code check and then a bottom sheet of validated terms
 * whose button opens the operation state screen. Observers are registered with observeForever and
 * detached in onFragmentDestroy.
 */
package opentelegram.presentation.userArea.main.withdrawal

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import java.math.BigDecimal
import opentelegram.data.RateUtils
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalValidationRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalRateResponse
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalValidationResponse
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.register.checkCode.CheckCodeRoutes
import opentelegram.presentation.userArea.main.BaseFiatOperationActivity
import opentelegram.presentation.userArea.main.FourDigitCardFormatWatcher
import opentelegram.presentation.userArea.main.gasrequired.GasRequiredActivity
import opentelegram.presentation.userArea.main.operationstate.OperationStateActivity
import opentelegram.presentation.userArea.main.operationstate.OperationWithdrawalWaiting
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListType
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailModel
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailsView
import opentelegram.utils.FiatType
import opentelegram.utils.checkFiatSign
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.checkUserFiatType
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.AndroidUtilities.dp
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.LocaleController.getString
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.utils.toast

/**
 * Fiat withdrawal screen built on BaseFiatOperationActivity, which supplies the card field, rate
 * text, direction icon, token, fiatDirection and bottom sheet state used here alongside its own
 * views.
 */
class WithdrawalActivity(
    fiatDirection: FiatDirection,
    tokenSlug: String,
    userToken: UserTokenResponse?
) : BaseFiatOperationActivity(fiatDirection, tokenSlug, userToken) {

    private var titleText: TextView? = null
    private var pasteText: TextView? = null
    /**
     * Amount in token units; its hint is the token currency, and its text is the token sum that
     * withdrawalClicked sends.
     */
    private var countTonEdit: EditTextBoldCursor? = null
    /**
     * Amount in the direction's fiat currency; it only drives the token field, because the fiat
     * sum sent on submit is recomputed from the token field.
     */
    private var countRoubleEdit: EditTextBoldCursor? = null
    private var countTonClearImage: ImageView? = null
    private var countRubClearImage: ImageView? = null
    private var continueBtn: TextView? = null
    private var minSumText: TextView? = null
    private var maxSumText: TextView? = null
    /**
     * Made visible while the view model reports the main button as unavailable, at the same time
     * as the button label is blanked.
     */
    private var progressBar: View? = null

    /**
     * Built with the client user id when the screen object is constructed, so it already exists
     * when createView attaches observers to it.
     */
    val vm = WithdrawalViewModel(userConfig.getClientUserId())

    private val toastObserver = Observer<String> {
        toast(this, it)
    }

    private val bottomSheetVisibilityObserver = Observer<Boolean> {
        setBottomSheetVisibility(it)
    }

    /**
     * The view model reports availability and the sheet takes the inverse as its loading state, so
     * false shows the sheet button as loading.
     */
    private val bottomSheetButtonAvailableObserver = Observer<Boolean> {
        bottomSheetView?.setButtonLoadingState(!it)
    }

    private val isMainButtonAvailableObserver = Observer<Boolean> {
        isMainButtonAvailable(it)
    }

    /**
     * The validated response is not shown at once; requestToOpenBottomSheet first routes through
     * the code check screen.
     */
    private val openBottomSheetEventObserver = Observer<WithdrawalValidationResponse> {
        requestToOpenBottomSheet(it)
    }

    private val ratesObserver = Observer<WithdrawalRateResponse> {
        applyRates(it)
    }

    /**
     * Holds on to the request that triggered the event so the same request goes back to the view
     * model together with the user's answer from GasRequiredActivity.
     */
    private val gasRequiredEventObserver = Observer<WithdrawalValidationRequest> { validationRequest ->
        presentFragment(GasRequiredActivity { isConfirmed ->
            vm.autoGasConfirmed(isConfirmed, validationRequest)
        })
    }

    // Which amount field the user is editing; only the other one gets recalculated
    private var isTonInputFocused = true

    /**
     * Styles the views bound in createView and installs the listeners that keep the two amount
     * fields and the continue button in step. Every view is reached by safe call, so running this
     * before the views are bound would silently configure nothing.
     */
    private fun initView(context: Context) {
        // Clearing the text fires this field's watcher, which also clears the linked amount field
        // when this field is the focused side.
        countTonClearImage?.setOnClickListener {
            countTonEdit?.setText("")
            it.visibility = View.GONE
        }

        countRubClearImage?.setOnClickListener {
            countRoubleEdit?.setText("")
            it.visibility = View.GONE
        }

        titleText?.run {
            text = getString("TonHintPutMailAndSum", R.string.TonHintPutMailAndSum)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
            tag = Theme.key_actionBarDefaultSubtitle
        }

        rateText?.run {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        }

        minSumText?.run {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        }

        maxSumText?.run {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        }

        // Starts with the enabled background; createView later calls
        // setWithdrawalButtonEnabledState(false), which swaps it for the disabled look until the
        // inputs are filled.
        continueBtn?.run {
            text = getString("HintContinue", R.string.HintContinue)
            background = Theme.createSimpleSelectorRoundRectDrawable(
                dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )
            setLines(1)
            setSingleLine(true)
            gravity = Gravity.CENTER_HORIZONTAL
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            setOnClickListener {
                withdrawalClicked()
            }
        }

        pasteText?.run {
            setTextColor(this.context.resources.getColor(R.color.account_not_activated_night))
            text = getString("TonHintPaste", R.string.TonHintPaste)
            // Reads only the first clip item and strips all whitespace, so "1234 5678" becomes
            // "12345678"; text with letters or dashes fails isDigitsOnly and is ignored, and an
            // empty clipboard leaves primaryClip null so nothing happens.
            setOnClickListener {
                val clipboard =
                    ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val item = clipboard.primaryClip

                val pastedText = item?.getItemAt(0)?.text?.toString()?.filter { !it.isWhitespace() }

                pastedText?.let {
                    if (TextUtils.isDigitsOnly(pastedText)) {
                        cardEdit?.setText(splitCardValueText(pastedText))
                    }
                }
            }
        }

        cardEdit?.run {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = getString("HintCardNumber", R.string.HintCardNumber)
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(dp(20f))
            setCursorWidth(1.5f)

            addTextChangedListener(FourDigitCardFormatWatcher())
            addTextChangedListener(object : TextWatcher {
                // The button needs a non-blank card and a non-blank token amount; the fiat field
                // is not checked here because its watcher writes into the token field, whose own
                // watcher repeats this test.
                override fun afterTextChanged(editable: Editable?) {
                    countTonEdit?.text?.toString()?.let { tonText ->
                        val isButtonAvailable =
                            !tonText.isBlank() && !editable.toString().isBlank()
                        setWithdrawalButtonEnabledState(isButtonAvailable)
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })
        }

        countTonEdit?.run {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = token?.currency
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(dp(20f))
            setCursorWidth(1.5f)
            // Only gaining focus sets the flag and losing focus never resets it, so it keeps
            // pointing at the last amount field the user entered.
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    isTonInputFocused = true
                }
            }

            addTextChangedListener(object : TextWatcher {
                // Runs on every edit of the token field, including edits made by the fiat watcher;
                // it refreshes the button state and the clear icon every time, but rewrites the
                // fiat field only when the token field is the focused side.
                override fun afterTextChanged(editable: Editable?) {
                    cardEdit?.text?.toString()?.let { cardText ->
                        val isButtonAvailable =
                            !editable.toString().isBlank() && !cardText.isBlank()

                        setWithdrawalButtonEnabledState(isButtonAvailable)
                    }

                    countTonClearImage?.visibility =
                        if (editable.isNullOrEmpty()) View.GONE else View.VISIBLE

                    // Dots are dropped before the digit test so decimals pass: "2.5" becomes "25"
                    // and the fiat field is recalculated, while "2,5" fails and the fiat field is
                    // cleared. Text of only dots leaves an empty string, which isDigitsOnly
                    // accepts; the parse then fails, calcWithdrawalFiatSum returns null and the
                    // fiat field ends up empty.
                    if (!editable.isNullOrEmpty()) {
                        val enteredText = editable.filter { it != '.' }

                        // The focus flag breaks the loop between the two watchers: writing the
                        // fiat text here fires the fiat watcher, whose branches all require the
                        // fiat field to be focused, so it writes nothing back.
                        if (TextUtils.isDigitsOnly(enteredText) and isTonInputFocused) {
                            countRoubleEdit?.setText(calcWithdrawalFiatSum())
                        } else if (isTonInputFocused) {
                            countRoubleEdit?.setText("")
                        }
                    } else if (isTonInputFocused) {
                        countRoubleEdit?.setText("")
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })
        }

        countRoubleEdit?.run {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            imeOptions = EditorInfo.IME_ACTION_DONE
            // The hint is set only when the chosen direction has a currency, using its display
            // sign.
            fiatDirection.currency?.let { hint = checkFiatSign(it) }
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(dp(20f))
            setCursorWidth(1.5f)
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    isTonInputFocused = false
                }
            }

            addTextChangedListener(object : TextWatcher {
                // Mirror of the token watcher with the flag inverted; when the fiat field is
                // focused it rewrites the token field, and that write runs the token watcher,
                // which updates the button state without touching the fiat field again.
                override fun afterTextChanged(editable: Editable?) {
                    countRubClearImage?.visibility =
                        if (editable.isNullOrEmpty()) View.GONE else View.VISIBLE

                    if (!editable.isNullOrEmpty()) {
                        val enteredText = editable.filter { it != '.' }

                        // Example: rate "95.5" and fiat "191" give 191 / 95.5 = 2.0, so "2.0" is
                        // handed to formatPlainString with 8 as its digit argument and written
                        // into the token field.
                        if (TextUtils.isDigitsOnly(enteredText) and !isTonInputFocused) {
                            countTonEdit?.setText(calcRequiredTokenSum())
                        } else if (!isTonInputFocused) {
                            countTonEdit?.setText("")
                        }
                    } else if (!isTonInputFocused) {
                        countTonEdit?.setText("")
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            })
        }
    }

    /**
     * Builds the view hierarchy, binds and configures the views, then hands control to the view
     * model; the order of the steps below matters because each one relies on the previous.
     */
    override fun createView(context: Context): View {
        createActionBar()

        fragmentView = FrameLayout(context)
        val frameLayout = fragmentView as FrameLayout
        frameLayout.setOnTouchListener { _, _ ->
            true
        }

        // The FrameLayout is passed only as the parent for resolving layout params, with
        // attachToRoot false; fragmentView is then replaced by the inflated layout, and that
        // layout is what createView returns.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_withdrawal, frameLayout, false)

        titleText = fragmentView?.findViewById(R.id.withdrawalTextTitle)
        cardEdit = fragmentView?.findViewById(R.id.withdrawalEditCard)
        directionImage = fragmentView?.findViewById(R.id.withdrawalDirectionIcon)
        pasteText = fragmentView?.findViewById(R.id.withdrawalPasteText)
        countTonEdit = fragmentView?.findViewById(R.id.cellCountInputTon)
        countRoubleEdit = fragmentView?.findViewById(R.id.cellCountInputRub)
        countTonClearImage = fragmentView?.findViewById(R.id.cellCountImageRemoveTon)
        countRubClearImage = fragmentView?.findViewById(R.id.cellCountImageRemoveRub)
        rateText = fragmentView?.findViewById(R.id.withdrawalTextRate)
        minSumText = fragmentView?.findViewById(R.id.withdrawalTextMinSum)
        maxSumText = fragmentView?.findViewById(R.id.withdrawalTextMaxSum)
        progressBar = fragmentView?.findViewById(R.id.withdrawalProgress)
        continueBtn = fragmentView?.findViewById(R.id.withdrawalTextSend)

        // Views must be bound before initView, and observers attached before vm.viewCreated, so
        // values the view model posts in response reach a screen that is ready for them.
        initView(context)
        initObservers()

        vm.viewCreated(tokenSlug, fiatDirection)
        directionChosen(fiatDirection)
        // Both inputs start empty, so the button begins disabled; the text watchers re-enable it
        // once the card and token amount are filled.
        setWithdrawalButtonEnabledState(false)

        return fragmentView
    }

    /**
     * The direction picked in the list replaces fiatDirection, which withdrawalClicked and
     * openBottomPanel read later, so the next request and the sheet both use the new direction.
     */
    override fun openDirections() {
        presentFragment(
            DirectionListActivity(
                DirectionListType.WITHDRAWAL,
                tokenSlug,
                token
            ) { direction ->
                fiatDirection = direction
                directionChosen(direction)
            }
        )
    }

    /**
     * Driven by the view model: while unavailable the label is blanked, the progress view is shown
     * and the button cannot be clicked; true restores the label and hides the progress view.
     */
    private fun isMainButtonAvailable(isAvailable: Boolean) {
        continueBtn?.text = if (isAvailable) getString(
            "HintContinue",
            R.string.HintContinue
        ) else ""
        continueBtn?.isEnabled = isAvailable
        progressBar?.visibility = if (isAvailable) View.GONE else View.VISIBLE
    }

    /**
     * Driven by the local input checks. Besides isEnabled it swaps the background and swaps the
     * click listener for an empty one, so the disabled look and the no-op click always change
     * together. Both this and isMainButtonAvailable write isEnabled, so whichever runs last
     * decides.
     */
    private fun setWithdrawalButtonEnabledState(isEnabled: Boolean) {
        continueBtn?.isEnabled = isEnabled

        if (isEnabled) {
            continueBtn?.background = Theme.createSimpleSelectorRoundRectDrawable(
                dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )
            continueBtn?.setOnClickListener {
                withdrawalClicked()
            }
        } else {
            continueBtn?.apply {
                background = Theme.createSimpleSelectorRoundRectDrawable(
                    dp(4f),
                    context.resources.getColor(R.color.swap_button_disabled),
                    context.resources.getColor(R.color.swap_button_disabled),
                )
                setOnClickListener { }
            }
        }
    }

    /**
     * Fills the limit and rate lines when the view model posts rates; min and max come straight
     * from the response and are shown in token currency.
     */
    private fun applyRates(withdrawalRateResponse: WithdrawalRateResponse) {
        minSumText?.text =
            "${
                getString(
                    "TonHintWithdrawMin",
                    R.string.TonHintWithdrawMin
                )
            } ${withdrawalRateResponse.minValue} ${token?.currency}"
        maxSumText?.text =
            "${
                getString(
                    "TonHintWithdrawMax",
                    R.string.TonHintWithdrawMax
                )
            } ${withdrawalRateResponse.maxValue} ${token?.currency}"
        // The rate line needs the direction's currency for its sign and is skipped when that is
        // null; its number is read from vm.rateResponse, not from the argument.
        fiatDirection.currency?.let {
            rateText?.text = "${getString("TonHintWithdrawRate", R.string.TonHintWithdrawRate)}: 1 ${token?.currency} = ${calcFiatForSingleToken()} ${checkFiatSign(it)}"
        }
    }

    /**
     * Fiat value of the typed token amount, or null when the rate is missing or not numeric, or
     * the token text does not parse.
     */
    private fun calcWithdrawalFiatSum(): String? {
        val roublePerCoin = vm.rateResponse?.rate?.toDoubleOrNull() ?: return null
        val coinSum = countTonEdit?.text.toString().toDoubleOrNull() ?: return null

        // Example: 2 tokens at a rate of 95.5 give 191.0, which is then formatted with 2 as the
        // digit argument.
        val roubleSum = coinSum * roublePerCoin

        // Double.toString can produce scientific notation such as "1.0E-5"; going through
        // BigDecimal.toPlainString turns that into "0.000010", so formatPlainString always
        // receives plain digits.
        return RateUtils.formatPlainString(BigDecimal(roubleSum.toString()).toPlainString(), 2)
    }

    /**
     * Token amount needed for the typed fiat sum, the inverse of calcWithdrawalFiatSum; null under
     * the same missing or unparsable conditions.
     */
    private fun calcRequiredTokenSum(): String? {
        val roublePerCoin = vm.rateResponse?.rate?.toDoubleOrNull() ?: return null
        val roublesSum = countRoubleEdit?.text.toString().toDoubleOrNull() ?: return null

        val requiredCoinsCount = roublesSum / roublePerCoin

        return RateUtils.formatPlainString(
            BigDecimal(requiredCoinsCount.toString()).toPlainString(),
            8
        )
    }

    /**
     * Price of one token for the rate line, formatted with 2 like the fiat sum; null when the rate
     * is missing or not a number.
     */
    private fun calcFiatForSingleToken(): String? {
        val roublePerCoin = vm.rateResponse?.rate?.toDoubleOrNull() ?: return null
        return RateUtils.formatPlainString(BigDecimal(roublePerCoin.toString()).toPlainString(), 2)
    }

    /**
     * Formats the same rate with the same digit argument as the rate line; openBottomPanel
     * compares the result with the validated rate to decide on a highlight.
     */
    private fun calcValidatedFiatForSingleToken(): String? {
        val fiatPerCoin = vm.rateResponse?.rate?.toDoubleOrNull() ?: return null
        return RateUtils.formatPlainString(
            BigDecimal(fiatPerCoin.toString()).toPlainString(),
            2
        )
    }

    /**
     * Collects the inputs and asks the view model to validate them; nothing is sent while the
     * direction has no id, and the outcome arrives later through the observers.
     */
    private fun withdrawalClicked() {
        val directionId = fiatDirection.id ?: return

        val tokensSum = countTonEdit?.text.toString()
        // Whitespace is removed so the card number goes out without the grouping spaces shown in
        // the field.
        val card = cardEdit?.text.toString().filter { !it.isWhitespace() }
        // The fiat sum is recomputed from the token field and the current rate rather than read
        // from the fiat field, and it is null when either is missing.
        val fiatSum = calcWithdrawalFiatSum()

        vm.validateWithdrawalRequest(
            token,
            tokenSlug,
            directionId,
            tokensSum,
            card,
            fiatSum
        )
    }

    /**
     * observeForever is not tied to a lifecycle, so each registration here needs its matching
     * removeObserver in destroyObservers.
     */
    private fun initObservers() {
        vm.run {
            toastMessage.observeForever(toastObserver)
            bottomSheetVisibility.observeForever(bottomSheetVisibilityObserver)
            bottomSheetButtonAvailable.observeForever(bottomSheetButtonAvailableObserver)
            isMainButtonAvailable.observeForever(isMainButtonAvailableObserver)
            openBottomSheetEvent.observeForever(openBottomSheetEventObserver)
            rates.observeForever(ratesObserver)
            gasRequiredEvent.observeForever(gasRequiredEventObserver)
        }
    }

    private fun destroyObservers() {
        vm.run {
            toastMessage.removeObserver(toastObserver)
            bottomSheetVisibility.removeObserver(bottomSheetVisibilityObserver)
            bottomSheetButtonAvailable.removeObserver(bottomSheetButtonAvailableObserver)
            isMainButtonAvailable.removeObserver(isMainButtonAvailableObserver)
            openBottomSheetEvent.removeObserver(openBottomSheetEventObserver)
            rates.removeObserver(ratesObserver)
            gasRequiredEvent.removeObserver(gasRequiredEventObserver)
        }
    }

    /**
     * Observers are detached before the base class tears down, so later view model posts no longer
     * reach this screen.
     */
    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }

    /**
     * Presents the code check screen with the WITHDRAWAL route; the bottom sheet for this response
     * opens only when that screen calls back.
     */
    private fun requestToOpenBottomSheet(withdrawalValidationResponse: WithdrawalValidationResponse) {
        CheckCodeRoutes.WITHDRAWAL.run {
            presentFragment(CheckCodeActivity(this) {
                openBottomPanel(withdrawalValidationResponse)
            })
        }
    }

    /**
     * Runs from the sheet's button. The timer is stopped first so it cannot dismiss anything after
     * this screen has moved on, then the sheet view is hidden.
     */
    private fun openOperationStateScreen(validationResponse: WithdrawalValidationResponse) {
        bottomSheetView?.destroyTimer()
        setBottomSheetVisibility(false)

        // Without a withdraw id there is nothing to track, so the user gets the generic error
        // toast and stays on this screen.
        validationResponse.withdrawId ?: run {
            toast(this, BaseViewModel.errorMessage)
            return
        }

        presentFragment(OperationStateActivity(OperationWithdrawalWaiting(validationResponse)), true)
    }

    /**
     * Builds and shows the confirmation sheet for a validated withdrawal, highlighting the rate
     * and total rows when the validated values differ from the estimate shown before submit.
     */
    private fun openBottomPanel(validationResponse: WithdrawalValidationResponse) {
        val validatedPerTokenRate = calcValidatedFiatForSingleToken()?.toDoubleOrNull()
        // Cut to the same 2 digits as the shown rate, so an equal rate is not marked as changed.
        val responsePerCoinRate = validationResponse.rate?.let { RateUtils.formatPlainString(it, 2) }?.toDoubleOrNull()

        // Highlight values that changed between the shown estimate and the validated response
        val fiatPerTokenColor: Int? =
            if (validatedPerTokenRate != null && responsePerCoinRate != null && validatedPerTokenRate != responsePerCoinRate) {
                // Example: shown 95.50 against a validated 94.80 means a worse rate, so the rate
                // row animates from red; a higher validated rate gives green; equal or unparsable
                // values give no highlight.
                if (validatedPerTokenRate > responsePerCoinRate) {
                    Color.RED
                } else {
                    Color.GREEN
                }
            } else {
                null
            }

        // Same rule for the total: an estimate of 191.00 against a validated 190.00 gives red, a
        // larger validated sum gives green.
        val fiatSumFromEditText = calcWithdrawalFiatSum()?.toDoubleOrNull()
        val fiatSumFromResponse = validationResponse.fiatAmount?.toDoubleOrNull()
        val totalCostColor: Int? =
            if (fiatSumFromEditText != null && fiatSumFromResponse != null && fiatSumFromEditText != fiatSumFromResponse) {
                if (fiatSumFromEditText > fiatSumFromResponse) {
                    Color.RED
                } else {
                    Color.GREEN
                }
            } else {
                null
            }

        // Gas fee in the user's fiat: the sign is appended for RUB and EUR but put in front for
        // USD, and as an expression the when must cover every FiatType value to compile.
        val gasCommissionCurrency: String = when (checkUserFiatType()) {
            FiatType.RUB -> validationResponse.estimatedGasFeeRUBAmount + checkUserFiatSign()
            FiatType.USD -> checkUserFiatSign() + validationResponse.estimatedGasFeeUSDAmount
            FiatType.EUR -> validationResponse.estimatedGasFeeEURAmount + checkUserFiatSign()
        }

        // Card, direction and rate rows are always present; the card is shown as typed, with its
        // grouping spaces.
        val details = arrayListOf(
            BottomSheetDetailModel(
                title = getString(
                    "TonHintWithdrawalSheetCardNumber",
                    R.string.TonHintWithdrawalSheetCardNumber
                ),
                value = cardEdit?.text?.toString()
            ),
            BottomSheetDetailModel(
                title = getString(
                    "TonHintWithdrawalSheetDestination",
                    R.string.TonHintWithdrawalSheetDestination
                ),
                value = fiatDirection.name
            ),
            BottomSheetDetailModel(
                title = getString(
                    "TonHintWithdrawalSheetRate",
                    R.string.TonHintWithdrawalSheetRate
                ),
                value = "1 ${token?.currency} = ${validationResponse.rate} ${validationResponse.currency}",
                animationColorsFromTo = fiatPerTokenColor?.let {
                    it to Theme.getColor(Theme.key_windowBackgroundWhiteHintText)
                }
            )
        )

        // Optional rows appear only when the response carries the matching field, in the order
        // gas, commission, auto gas.
        val hasGasFee = validationResponse.estimatedGasFeeCoinAmount != null
        val hasCommission = validationResponse.extraCommission != null
        val hasAutoGas = validationResponse.autoGasCoinAmount != null

        if (hasGasFee) {
            details.add(
                BottomSheetDetailModel(
                    title = getString(
                        "TonHintWithdrawalSheetGas",
                        R.string.TonHintWithdrawalSheetGas
                    ),
                    value = "-${validationResponse.estimatedGasFeeCoinAmount}${validationResponse.estimatedGasFeeCoinCurrency} = -$gasCommissionCurrency",
                )
            )
        }

        if (hasCommission) {
            details.add(
                BottomSheetDetailModel(
                    title = getString(
                        "TonHintWithdrawalSheetCommission",
                        R.string.TonHintWithdrawalSheetCommission
                    ),
                    value = "${validationResponse.extraCommission}% ${
                        getString(
                            "TonHintWithdrawalSheetCommissionValue",
                            R.string.TonHintWithdrawalSheetCommissionValue
                        )
                    }",
                )
            )
        }

        if (hasAutoGas) {
            details.add(
                BottomSheetDetailModel(
                    title = getString(
                        "TonHintWithdrawalSheetAutoGas",
                        R.string.TonHintWithdrawalSheetAutoGas
                    ),
                    value = "-${validationResponse.autoGasCoinAmount} ${token?.currency}",
                )
            )
        }

        // The total row is always added last and is the only bold row.
        details.add(
            BottomSheetDetailModel(
                title = getString(
                    "TonHintWithdrawalSheetTotal",
                    R.string.TonHintWithdrawalSheetTotal
                ),
                value = "${validationResponse.fiatAmount} ${validationResponse.currency}",
                animationColorsFromTo = totalCostColor?.let {
                    it to Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                },
                boldTitle = true,
                boldValue = true,
            )
        )

        // The sheet view is kept in bottomSheetView so the observers and openOperationStateScreen
        // can reach its loading state and timer.
        BottomSheet.Builder(parentActivity).run {
            bottomSheetView = BottomSheetDetailsView(fragmentView.context).also {
                it.setButtonText(getString("TonHintWithdraw", R.string.TonHintWithdraw))
                it.injectDetails(details)
                // Opens the next screen first and then dismisses the dialog stored in bottomSheet.
                it.setOnButtonClickListener {
                    openOperationStateScreen(validationResponse)
                    bottomSheet?.dismiss()
                }
            }
            setCustomView(bottomSheetView)
            setUseFullWidth(true)
            setUseFullscreen(true)
            bottomSheet = show()

            // Started after show() has assigned bottomSheet, so the callback dismisses this dialog
            // when the timer given 120 runs out.
            bottomSheetView?.launchTimer(120) { bottomSheet?.dismiss() }
        }
    }

    /**
     * Sets up the action bar with a back arrow and the withdrawal title.
     */
    private fun createActionBar() {
        actionBar?.run {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(getString("TonTitleWithdrawal", R.string.TonTitleWithdrawal))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // The back button reports id -1 and closes this screen; other ids are ignored.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    /**
     * Lists the views and theme keys to recolor when the theme changes: the screen background, the
     * action bar, and text, hint and input-field colors for both amount fields.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = arrayListOf<ThemeDescription>()
        themeDescriptions.add(
            ThemeDescription(
                fragmentView,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_BACKGROUND,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefault
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_ITEMSCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_TITLECOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar,
                ThemeDescription.FLAG_AB_SELECTORCOLOR,
                null,
                null,
                null,
                null,
                Theme.key_actionBarDefaultSelector
            )
        )
        // Each amount field gets its input-field color twice, plain and with
        // FLAG_DRAWABLESELECTEDSTATE for the activated state.
        themeDescriptions.add(
            ThemeDescription(
                countTonEdit, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                countTonEdit, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null,
                Theme.key_windowBackgroundWhiteHintText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                countTonEdit, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null,
                Theme.key_windowBackgroundWhiteInputField
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                countTonEdit, ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE, null, null, null, null,
                Theme.key_windowBackgroundWhiteInputFieldActivated
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                countRoubleEdit, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null,
                Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                countRoubleEdit, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null,
                Theme.key_windowBackgroundWhiteHintText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                countRoubleEdit, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null,
                Theme.key_windowBackgroundWhiteInputField
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                countRoubleEdit, ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE, null, null, null, null,
                Theme.key_windowBackgroundWhiteInputFieldActivated
            )
        )

        return themeDescriptions
    }
}
