/*
 * Runs a deposit screen where the user enters a token or fiat amount, a card number and a
 * cardholder name for the chosen fiat direction. createView inflates and styles the views,
 * attaches forever-observers to DepositViewModel and then calls viewCreated. The view model's
 * LiveData then drives the rate and limit labels, toasts, the continue button, the confirmation
 * bottom sheet, the payment URL and the confirm-payment dialog. The two amount fields convert into
 * each other through the rate, with isTonInputFocused choosing which field is the source. Continue
 * checks the fiat amount against the limits and passes through CheckCodeActivity before the view
 * model validates the request.
 */
package opentelegram.presentation.userArea.main.deposit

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

import com.haroldadmin.cnradapter.NetworkResponse

import java.math.BigDecimal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import opentelegram.data.RateUtils
import opentelegram.data.local.db.DBProvider
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.withdrawal.WithdrawalConfirmationRequest
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.withdrawal.FiatDirection
import opentelegram.data.remote.dto.response.withdrawal.WithdrawalValidationResponse
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.register.checkCode.CheckCodeRoutes
import opentelegram.presentation.userArea.main.BaseFiatOperationActivity
import opentelegram.presentation.userArea.main.FourDigitCardFormatWatcher
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListActivity
import opentelegram.presentation.userArea.main.withdrawal.destinationlist.DirectionListType
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailModel
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailsView
import opentelegram.utils.checkFiatSign

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.browser.Browser
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.utils.toast

/**
 * Deposit screen: tops up a token balance with fiat.
 */
class DepositActivity(
    fiatDirection: FiatDirection,
    tokenSlug: String,
    userToken: UserTokenResponse?
) : BaseFiatOperationActivity(fiatDirection, tokenSlug, userToken) {

    /**
     * Built when the activity object is constructed, so the view model already exists before
     * createView runs. It holds depositId and isDepositActive across onResume calls for as long as
     * this activity object lives.
     */
    val vm = DepositViewModel(userConfig.clientUserId)

    /**
     * View references stay null until createView assigns them from the inflated layout. Every use
     * goes through ?., so a call made before that, or with an id the layout lacks, does nothing.
     */
    private var cardholderNameEdit: EditTextBoldCursor? = null
    private var amountTokenEdit: EditTextBoldCursor? = null
    private var amountFiatEdit: EditTextBoldCursor? = null

    /**
     * Clear buttons beside the two amount fields. Their visibility follows whether the field is
     * empty, and both the text watchers and the click handlers set it.
     */
    private var amountTokenClearImage: ImageView? = null
    private var amountFiatClearImage: ImageView? = null

    /**
     * Shown while the continue button is disabled and hidden while it is enabled, by both
     * isMainButtonEnabled and isMainButtonAvailable.
     */
    private var progressBar: View? = null

    private var titleText: TextView? = null
    private var minSumText: TextView? = null
    private var maxSumText: TextView? = null
    private var commissionText: TextView? = null
    private var continueBtn: TextView? = null
    private var pasteText: TextView? = null


    /**
     * Order matters here. The views must be found before initView styles them and attaches
     * watchers, and observers are attached before vm.viewCreated so the labels and button are
     * ready for whatever the view model posts. directionChosen then applies the initial direction,
     * and the continue button starts enabled with the progress bar hidden.
     */
    override fun createView(context: Context): View {
        createActionBar()

        fragmentView = FrameLayout(context)
        // Disable touches to parent layers
        fragmentView.setOnTouchListener { _, _ -> true }

        // The temporary FrameLayout is passed only as the parent, with attachToRoot false, so the
        // layout's root gets FrameLayout layout params. fragmentView is then replaced by that
        // inflated root, which is what the method returns.
        val fragmentLayout = LayoutInflater.from(context).inflate(R.layout.f_deposit, fragmentView as FrameLayout, false)
        fragmentView = fragmentLayout

        // directionImage, cardEdit and rateText are assigned here but are not declared in this
        // class; the other views are this class's own fields.
        titleText = fragmentLayout.findViewById(R.id.depositTextTitle)
        directionImage = fragmentLayout.findViewById(R.id.depositDirectionIcon)
        cardEdit = fragmentLayout.findViewById(R.id.depositEditCard)
        cardholderNameEdit = fragmentLayout.findViewById(R.id.depositEditCardholderName)
        amountTokenEdit = fragmentLayout.findViewById(R.id.cellCountInputTon)
        amountFiatEdit = fragmentLayout.findViewById(R.id.cellCountInputRub)
        amountTokenClearImage = fragmentLayout.findViewById(R.id.cellCountImageRemoveTon)
        amountFiatClearImage = fragmentLayout.findViewById(R.id.cellCountImageRemoveRub)
        rateText = fragmentLayout.findViewById(R.id.depositTextRate)
        minSumText = fragmentLayout.findViewById(R.id.depositTextMinSum)
        maxSumText = fragmentLayout.findViewById(R.id.depositTextMaxSum)
        commissionText = fragmentLayout.findViewById(R.id.depositTextCommission)
        progressBar = fragmentLayout.findViewById(R.id.depositProgress)
        continueBtn = fragmentLayout.findViewById(R.id.depositTextSend)
        pasteText = fragmentLayout.findViewById(R.id.depositPasteText)

        initView(context)
        initObservers()

        vm.viewCreated(tokenSlug, fiatDirection, token)
        directionChosen(fiatDirection)
        isMainButtonEnabled(true)

        return fragmentView
    }

    /**
     * Styles the inputs and labels and wires their listeners. The view model is read only inside
     * the amount watchers, which look up vm.rate.value each time the text changes, so a rate that
     * arrives later is used on the next edit.
     */
    private fun initView(context: Context) {
        // Clearing with setText("") also fires the field's text watcher. That watcher hides the
        // icon again and, if this field is the current source, empties the other amount field too.
        amountTokenClearImage?.setOnClickListener {
            amountTokenEdit?.setText("")
            it.visibility = View.GONE
        }
        amountFiatClearImage?.setOnClickListener {
            amountFiatEdit?.setText("")
            it.visibility = View.GONE
        }

        titleText?.let {

            it.text =
                    LocaleController.getString(
                        "TonHintPutReplenishSum",
                        R.string.TonHintPutReplenishSum
                    )

            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
            it.setTag(Theme.key_actionBarDefaultSubtitle)
        }

        // The rate, minimum and maximum labels get placeholder text only when the layout leaves
        // them empty. rateObserver, minLimitObserver and maxLimitObserver overwrite them once
        // values arrive and the direction has a fiat currency.
        rateText?.let {

            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            if (it.text.isNullOrEmpty())
                it.text =
                            LocaleController.getString(
                                "TonHintWithdrawRate",
                                R.string.TonHintWithdrawRate
                            )
        }

        // The " ..." suffix marks a limit that has not been loaded yet; the label keeps it until
        // minLimitObserver or maxLimitObserver writes a value.
        minSumText?.let {

            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            if (it.text.isNullOrEmpty())
                it.text = LocaleController.getString(
                            "TonHintWithdrawMin",
                            R.string.TonHintDepositMin
                        ) + " ..."
        }

        maxSumText?.let {

            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            if (it.text.isNullOrEmpty())
                it.text = LocaleController.getString(
                            "TonHintWithdrawMax",
                            R.string.TonHintDepositMax
                        ) + " ..."
        }

        commissionText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))

        continueBtn?.let {

            // The background is a rounded selector with a 4dp radius that switches to the pressed
            // colour while the button is touched.
            it.background =
                Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
                    Theme.getColor(Theme.key_featuredStickers_addButton),
                    Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
                )

            it.setLines(1)
            it.isSingleLine = true
            it.gravity = Gravity.CENTER_HORIZONTAL
            it.ellipsize = TextUtils.TruncateAt.END
            it.gravity = Gravity.CENTER
            it.setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            it.typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")

            it.text = LocaleController.getString("HintContinue", R.string.HintContinue)
            // The button only starts validation; depositClicked decides whether anything goes
            // further.
            it.setOnClickListener {
                depositClicked()
            }
        }

        cardholderNameEdit?.let {

            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            it.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            it.setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            it.maxLines = 1
            it.setLines(1)
            it.isSingleLine = true
            it.gravity =
                if (LocaleController.isRTL) Gravity.RIGHT
                else Gravity.LEFT
            it.imeOptions = EditorInfo.IME_ACTION_DONE

            it.hint =
                LocaleController.getString(
                    "HintCardHolderName",
                    R.string.HintCardHolderName
                )
            it.setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            it.setCursorSize(AndroidUtilities.dp(20f))
            it.setCursorWidth(1.5f)
        }

        // The card field gets the same styling as the cardholder field, plus
        // FourDigitCardFormatWatcher. The paste action writes into this field too, and
        // depositClicked strips all whitespace from its text before using it.
        cardEdit?.let {

            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            it.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            it.setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            it.maxLines = 1
            it.setLines(1)
            it.isSingleLine = true
            it.gravity =
                if (LocaleController.isRTL) Gravity.RIGHT
                else Gravity.LEFT
            it.imeOptions = EditorInfo.IME_ACTION_DONE

            it.hint =
                LocaleController.getString(
                    "HintCardNumber",
                    R.string.HintCardNumber
                )
            it.setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            it.setCursorSize(AndroidUtilities.dp(20f))
            it.setCursorWidth(1.5f)

            it.addTextChangedListener(FourDigitCardFormatWatcher())
        }

        amountTokenEdit?.let {

            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            it.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            it.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            it.setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            it.maxLines = 1
            it.setLines(1)
            it.isSingleLine = true
            it.gravity =
                if (LocaleController.isRTL) Gravity.RIGHT
                else Gravity.LEFT
            it.imeOptions = EditorInfo.IME_ACTION_DONE

            // The hint is the token's currency, or no hint when token is null.
            it.hint = token?.currency
            it.setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            it.setCursorSize(AndroidUtilities.dp(20f))
            it.setCursorWidth(1.5f)

            // Focus decides the conversion direction: the field that last gained focus is the
            // source. isTonInputFocused starts true, so the token field counts as the source
            // before either field is focused.
            it.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus)
                        isTonInputFocused = true
                }

            it.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) { }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) { }

                // Writing the converted value into the fiat field fires the fiat watcher.
                // isTonInputFocused is still true at that point, so the fiat watcher does not
                // write back, and the two watchers cannot feed each other in a loop.
                override fun afterTextChanged(s: Editable?) {
                    amountTokenClearImage?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                    if (s.isNullOrEmpty()) {
                        // Emptying the source field empties the other field. Emptying the
                        // non-source field, for example with its clear button, leaves the source
                        // untouched.
                        if (isTonInputFocused) amountFiatEdit?.setText("")
                    } else {
                        // разрешить сделать только [цифры] + [точку]
                        val clearedInput = s.toString().filter { it != '.' }
                        if (TextUtils.isDigitsOnly(clearedInput)) {
                            // заэкфорсить фокус
                            if (isTonInputFocused) {
                                // With no rate loaded there is no conversion at all, and the other
                                // field keeps whatever it held.
                                val rate = vm.rate.value ?: return
                                // Only the characters before the first space are parsed. Text that
                                // still fails to parse ends the watcher without touching the fiat
                                // field.
                                val amountToken = s.toString()
                                    .takeWhile { it.toString() != " " }
                                    .toDoubleOrNull() ?: return
                                // The plain string goes through RateUtils.formatPlainString with
                                // scale 2. Example: 2.5 × 150.0 = 375.0.
                                val fiatValue = amountToken * rate
                                val plainValue = RateUtils.plainStringOf(fiatValue)
                                val formattedValue = RateUtils.formatPlainString(plainValue, 2)
                                amountFiatEdit?.setText(formattedValue)
                            }
                        } else if (isTonInputFocused) {
                            amountFiatEdit?.setText("")
                        }
                    }
                }
            })
        }

        amountFiatEdit?.let { field ->

            field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            field.setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            field.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            field.setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            field.maxLines = 1
            field.setLines(1)
            field.isSingleLine = true
            field.gravity =
                if (LocaleController.isRTL) Gravity.RIGHT
                else Gravity.LEFT
            field.imeOptions = EditorInfo.IME_ACTION_DONE

            // The fiat hint is set only when the direction has a currency; it shows checkFiatSign
            // of that currency.
            fiatDirection.currency?.let {
                field.hint = checkFiatSign(it)
            }
            field.setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            field.setCursorSize(AndroidUtilities.dp(20f))
            field.setCursorWidth(1.5f)

            // Gaining focus here makes the fiat field the conversion source until the token field
            // is focused again.
            field.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus)
                    isTonInputFocused = false
            }

            field.addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) { }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) { }

                // Mirror of the token watcher with the guard inverted: it converts only while the
                // fiat field is the source. The token watcher then sees isTonInputFocused false
                // and leaves the fiat text alone.
                override fun afterTextChanged(s: Editable?) {
                    amountFiatClearImage?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE

                    if (s.isNullOrEmpty()) {
                        if (!isTonInputFocused) amountTokenEdit?.setText("")
                    } else {
                        // разрешить сделать только [цифры] + [точку]
                        val clearedInput = s.toString().filter { it != '.' }
                        if (TextUtils.isDigitsOnly(clearedInput)) {
                            // заэкфорсить фокус
                            if (!isTonInputFocused) {
                                val rate = vm.rate.value?.takeIf { it != 0.0 } ?: return
                                // Unlike the token watcher, the whole text is parsed, with no cut
                                // at the first space.
                                val amountFiat = s.toString().toDoubleOrNull() ?: return
                                // The inverse of the token watcher, formatted with scale 8.
                                // Example: 375 / 150.0 = 2.5. A zero rate converts nothing.
                                val tokenValue = amountFiat / rate
                                val plainValue = RateUtils.plainStringOf(tokenValue)
                                val formattedValue = RateUtils.formatPlainString(plainValue, 8)
                                amountTokenEdit?.setText(formattedValue)
                            }
                        } else if (!isTonInputFocused) {
                            amountTokenEdit?.setText("")
                        }
                    }
                }
            })
        }

        // Paste reads only the first clipboard item, drops every whitespace character and accepts
        // the result only if it is all digits. For example, "1234 5678 9012 3456" becomes
        // "1234567890123456" and goes through splitCardValueText, while "1234-5678" is ignored. A
        // null clip does nothing.
        pasteText?.let {
            it.setTextColor(it.context.resources.getColor(R.color.account_not_activated_night))
            it.text = LocaleController.getString("TonHintPaste", R.string.TonHintPaste)
            it.setOnClickListener {
                val clipboard = ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = clipboard.primaryClip
                val clearedInput = clip?.getItemAt(0)?.text?.toString()?.filter { !it.isWhitespace() }
                if (clearedInput != null && TextUtils.isDigitsOnly(clearedInput)) {
                    cardEdit?.setText(splitCardValueText(clearedInput))
                }
            }
        }
    }

    /**
     * Replaces fiatDirection with the one picked from the deposit list and applies it through
     * directionChosen. The rate and limit observers read fiatDirection.currency when they run, so
     * values that arrive later are labelled with the new direction's currency.
     */
    override fun openDirections() {
        val fragment = DirectionListActivity(DirectionListType.DEPOSIT, tokenSlug) {
            fiatDirection = it
            directionChosen(it)
        }
        presentFragment(fragment)
    }

    /**
     * Each observer is held in a field so the same instance given to observeForever in
     * initObservers can be passed to removeObserver in destroyObservers. A fresh lambda there
     * would not match, and the registration would stay.
     */
    private val bottomSheetVisibilityObserver = Observer<Boolean> {
        setBottomSheetVisibility(it)
    }

    /**
     * The mapping is inverted: available true takes the sheet button out of its loading state, and
     * false puts it into loading.
     */
    private val bottomSheetButtonAvailableObserver = Observer<Boolean> {
        bottomSheetView?.setButtonLoadingState(!it)
    }

    private val openBottomSheetEventObserver = Observer<WithdrawalValidationResponse> {
        openBottomPanel(it)
    }

    /**
     * Opens the deposit URL posted by the view model in a browser, using the inflated layout's
     * context.
     */
    private val depositUrlObserver = Observer<String> {
        Browser.openUrl(fragmentView.context, it)
    }

    /**
     * Receives a deposit id and asks the user to confirm or cancel that payment.
     */
    private val transactionConfirmDialogObserver = Observer<String> {
        showConfirmationDialog(it)
    }

    /**
     * Marks which amount field is the conversion source; the two focus listeners set it and both
     * text watchers read it. It is declared after initView in the file, but it is initialised at
     * construction, before createView runs.
     */
    private var isTonInputFocused = true

    private val isMainButtonAvailableObserver = Observer<Boolean> {
        isMainButtonAvailable(it)
    }

    private val toastObserver = Observer<String> {
        toast(it)
    }

    /**
     * Without a fiat currency the placeholder stays. The token side uses the constructor's
     * userToken. For example, a rate of 150.0 gives the rate hint followed by ": 1 <token
     * currency> = 150.0 <fiat sign>".
     */
    private val rateObserver = Observer<Double> {
        val currency = fiatDirection.currency
        if (currency != null) {
            rateText?.text =
                LocaleController.getString("TonHintWithdrawRate", R.string.TonHintWithdrawRate) +
                    ": 1 ${userToken?.currency} = $it ${checkFiatSign(currency)}"
        }
    }

    /**
     * The limit keeps the BigDecimal's own string form, so a posted 100.50 shows as "100.50" with
     * its scale.
     */
    private val minLimitObserver = Observer<BigDecimal> { min ->
        val currency = fiatDirection.currency
        if (currency != null) {
            minSumText?.text =
                LocaleController.getString("TonHintDepositMin", R.string.TonHintDepositMin) +
                    " $min ${checkFiatSign(currency)}"
        }
    }

    private val maxLimitObserver = Observer<BigDecimal> { max ->
        val currency = fiatDirection.currency
        if (currency != null) {
            maxSumText?.text =
                LocaleController.getString("TonHintDepositMax", R.string.TonHintDepositMax) +
                    " $max ${checkFiatSign(currency)}"
        }
    }

    /**
     * Both buttons run their handler inside try/catch, so an exception from the handler is logged
     * with FileLog and does not propagate out of the dialog callback.
     */
    private fun showConfirmationDialog(depositId: String) {
        val builder = AlertDialog.Builder(parentActivity)
        builder.setTitle(LocaleController.getString("OpenTelegram", R.string.OpenTelegram))
        builder.setMessage(
            LocaleController.getString(
                "TonAlertConfirmPayment",
                R.string.TonAlertConfirmPayment
            )
        )
        builder.setPositiveButton(
            LocaleController.getString(
                "TonActionConfirmPayment",
                R.string.TonActionConfirmPayment
            )
        ) { _, _ ->
            try {
                dialogConfirmClicked(depositId)
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }
        builder.setNegativeButton(
            LocaleController.getString(
                "Cancel",
                R.string.Cancel
            )
        ) { _, _ ->
            try {
                dialogCancelClicked(depositId)
            } catch (e: Exception) {
                FileLog.e(e)
            }
        }
        showDialog(builder.create())
    }

    /**
     * The network call runs on ioScope, and the result is handled on Dispatchers.Main, where vm
     * fields are changed and toasts shown. Success and ServerError both end the pending deposit
     * and delete its stored confirmation record. NetworkError and UnknownError only toast, leaving
     * isDepositActive set, so onResume shows the dialog again.
     */
    private fun dialogConfirmClicked(depositId: String) {
        ioScope.launch {
            val response = HttpClient.client.confirmDepositPayByUser(
                uid = userConfig.clientUserId,
                request = WithdrawalConfirmationRequest(depositId)
            )

            CoroutineScope(Dispatchers.Main).launch {
                when (response) {
                    is NetworkResponse.Success -> {
                        vm.depositId = null
                        vm.isDepositActive = false

                        ioScope.launch {
                            // The delete runs on ioScope rather than in the main coroutine. When
                            // the dao is null, nothing is deleted.
                            DBProvider.depositConfirmationDao?.deleteById(depositId)
                        }

                        toast(
                            LocaleController.getString(
                                "TonHintDepositOperationProcessing",
                                R.string.TonHintDepositOperationProcessing
                            )
                        )
                    }
                    is NetworkResponse.ServerError -> {
                        vm.depositId = null
                        vm.isDepositActive = false

                        ioScope.launch {
                            DBProvider.depositConfirmationDao?.deleteById(depositId)
                        }

                        toast(BaseViewModel.serverNotRespondMessage)
                    }
                    is NetworkResponse.NetworkError -> toast(BaseViewModel.connectionErrorMessage)
                    is NetworkResponse.UnknownError -> toast(BaseViewModel.unknownErrorMessage)
                }
            }
        }
    }

    /**
     * Cancelling sends nothing to the server. It only drops the pending id locally and deletes the
     * stored record, so onResume will not reopen the dialog.
     */
    private fun dialogCancelClicked(depositId: String) {
        vm.depositId = null
        vm.isDepositActive = false

        ioScope.launch {
            DBProvider.depositConfirmationDao?.deleteById(depositId)
        }
    }

    /**
     * Enabled shows the button text and hides the progress bar; disabled clears the text and shows
     * the progress bar in its place. createView calls it once with true.
     */
    private fun isMainButtonEnabled(isEnabled: Boolean) {
        progressBar?.visibility = if (isEnabled) View.GONE else View.VISIBLE
        continueBtn?.isEnabled = isEnabled
        continueBtn?.text = if (isEnabled) LocaleController.getString("HintContinue", R.string.HintContinue) else ""
    }

    /**
     * observeForever is not bound to a lifecycle, so these registrations stay until
     * destroyObservers removes them. Until then the view model's LiveData holds observers that
     * reference this activity.
     */
    private fun initObservers() {
        vm.apply {
            toastMessage.observeForever(toastObserver)
            rate.observeForever(rateObserver)
            minLimit.observeForever(minLimitObserver)
            maxLimit.observeForever(maxLimitObserver)
            bottomSheetVisibility.observeForever(bottomSheetVisibilityObserver)
            bottomSheetButtonAvailable.observeForever(bottomSheetButtonAvailableObserver)
            openBottomSheetEvent.observeForever(openBottomSheetEventObserver)
            depositUrl.observeForever(depositUrlObserver)
            transactionConfirmDialog.observeForever(transactionConfirmDialogObserver)
            isMainButtonAvailable.observeForever(isMainButtonAvailableObserver)
        }
    }

    private fun destroyObservers() {
        vm.apply {
            toastMessage.removeObserver(toastObserver)
            rate.removeObserver(rateObserver)
            minLimit.removeObserver(minLimitObserver)
            maxLimit.removeObserver(maxLimitObserver)
            bottomSheetVisibility.removeObserver(bottomSheetVisibilityObserver)
            bottomSheetButtonAvailable.removeObserver(bottomSheetButtonAvailableObserver)
            openBottomSheetEvent.removeObserver(openBottomSheetEventObserver)
            depositUrl.removeObserver(depositUrlObserver)
            transactionConfirmDialog.removeObserver(transactionConfirmDialogObserver)
            isMainButtonAvailable.removeObserver(isMainButtonAvailableObserver)
        }
    }

    /**
     * destroyObservers is called only from here, so this is the single point where the forever
     * observers are detached.
     */
    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }

    /**
     * While the view model marks a deposit active, the confirmation dialog is shown again for its
     * id each time the screen resumes. A null id skips it through the early return from onResume.
     */
    override fun onResume() {
        super.onResume()

        if (vm.isDepositActive) {
            showConfirmationDialog(vm.depositId ?: return)
        }
    }

    /**
     * Driven by the view model's isMainButtonAvailable; it has the same visible effect as
     * isMainButtonEnabled.
     */
    private fun isMainButtonAvailable(isAvailable: Boolean) {
        continueBtn?.text = if (isAvailable) LocaleController.getString("HintContinue", R.string.HintContinue) else ""
        continueBtn?.isEnabled = isAvailable
        progressBar?.visibility = if (isAvailable) View.GONE else View.VISIBLE
    }

    /**
     * Builds and shows the confirmation sheet for a validation response. Values computed locally
     * from vm.rateResponse and the token field are compared with the response. Unequal values get
     * a starting highlight that animates to the normal colour: red when the local value is higher
     * and green when it is lower. Equal or unparsable values get no highlight.
     */
    private fun openBottomPanel(validationResponse: WithdrawalValidationResponse) {
        // ------------------
        // checking color palette

        val confirmedRaw = calcValidatedFiatForSingleToken()
        // Example: a local rate of 150.0 against a response rate "155" gives 150.0 < 155.0, so
        // GREEN; against "149.5" it gives RED; against "150" the values are equal and rateColor
        // stays null.
        val confirmedValue = confirmedRaw?.toDoubleOrNull()
        val handbookRateRaw = validationResponse.rate
        val handbookRateValue = handbookRateRaw?.toDoubleOrNull()

        val rateColor =
            if (confirmedValue != null && handbookRateValue != null && confirmedValue != handbookRateValue) {
                if (confirmedValue > handbookRateValue)
                    Color.RED
                else
                    Color.GREEN
            } else {
                null
            }

        // ------------------
        // checking color palette

        val confirmedFiat = calcDepositFiatSum()
        // Example: rate "150" with token field "2" gives a local total of 300. A response
        // fiatAmount "310" then picks GREEN, and "290" picks RED. An unparsable token field makes
        // the local value null, so no colour is used.
        val confirmedFiatVal = confirmedFiat?.toDoubleOrNull()
        val handbookAmountFiat = validationResponse.fiatAmount
        val handbookAmountFiatVal = handbookAmountFiat?.toDoubleOrNull()

        val amountFiatColor =
            if (confirmedFiatVal != null && handbookAmountFiatVal != null && confirmedFiatVal != handbookAmountFiatVal) {
                if (confirmedFiatVal > handbookAmountFiatVal)
                    Color.RED
                else
                    Color.GREEN
            } else {
                null
            }

        // ------------------
        // prepare dialog for showing

        val builder = BottomSheet.Builder(parentActivity)
        // A new details view is created for every response and stored in bottomSheetView, which
        // bottomSheetButtonAvailableObserver later updates.
        bottomSheetView = BottomSheetDetailsView(fragmentView.context)

        bottomSheetView?.run {

            setButtonText(LocaleController.getString("TonHintDeposit", R.string.TonHintDeposit))

            // Confirming hands the same response object back to the view model and closes the
            // sheet at once.
            setOnButtonClickListener {
                vm.confirmDepositClicked(validationResponse)
                bottomSheet?.dismiss()
            }

            // The card row shows the card field as typed, spaces included. The total row shows the
            // server's fiatAmount and currency, not the local sum.
            injectDetails(
                listOf(
                    BottomSheetDetailModel(
                        title = LocaleController.getString(
                            "TonHintWithdrawalSheetCardNumber",
                            R.string.TonHintWithdrawalSheetCardNumber
                        ),
                        value = cardEdit?.text?.toString()
                    ),
                    BottomSheetDetailModel(
                        title = LocaleController.getString(
                            "TonHintWithdrawalSheetDestination",
                            R.string.TonHintWithdrawalSheetDestination
                        ),
                        value = fiatDirection.name
                    ),
                    BottomSheetDetailModel(
                        title = LocaleController.getString(
                            "TonHintWithdrawalSheetRate",
                            R.string.TonHintWithdrawalSheetRate
                        ),
                        value = "1 ${token?.currency} = " +
                                "${validationResponse.rate} ${validationResponse.currency}",
                        animationColorsFromTo = rateColor?.to(
                            Theme.getColor(Theme.key_windowBackgroundWhiteHintText)
                        )
                    ),
                    BottomSheetDetailModel(
                        LocaleController.getString(
                            "TonHintDepositSheetTotal",
                            R.string.TonHintDepositSheetTotal
                        ),
                        "${validationResponse.fiatAmount} " +
                                "${validationResponse.currency}",
                        true,
                        false,
                        true,
                        true,
                        amountFiatColor?.to(
                            Theme.getColor(Theme.key_actionBarDefaultSubmenuItem)
                        )
                    )
                )
            )
        }

        with(builder) {
            setCustomView(bottomSheetView)
            setUseFullWidth(true)
            setUseFullscreen(true)
            // Qualified so that the result of show() is stored in the activity's bottomSheet while
            // builder is the implicit receiver. The button handler and the timer both dismiss
            // through that property.
            this@DepositActivity.bottomSheet = show()
        }

        // After 120 seconds the sheet is dismissed through bottomSheet, which holds the sheet
        // shown most recently.
        bottomSheetView?.launchTimer(sec = 120) {
            bottomSheet?.dismiss()
        }
    }

    /**
     * Formats the rate from the last vm.rateResponse with scale 2. It returns null when there is
     * no response or the rate does not parse as a double.
     * BigDecimal(it.toString()).toPlainString() removes exponent notation first, for example 1.5E7
     * becomes "15000000".
     */
    private fun calcValidatedFiatForSingleToken(): String? =
        vm.rateResponse?.rate
            ?.toDoubleOrNull()
            ?.let {
                val plainString = BigDecimal(it.toString()).toPlainString()
                RateUtils.formatPlainString(plainString, 2)
            }

    /**
     * Local total is the vm.rateResponse rate times the token field. The return inside times exits
     * the whole function with null when the token text does not parse. That includes an absent
     * field, whose text.toString() is the string "null". Example: rate "150" and token "2.5" give
     * 375.0, formatted with scale 2.
     */
    private fun calcDepositFiatSum(): String? {
        return vm.rateResponse?.rate
            ?.toDoubleOrNull()
            ?.times(amountTokenEdit?.text.toString().toDoubleOrNull() ?: return null)
            ?.let {
                val plainString = BigDecimal(it.toString()).toPlainString()
                RateUtils.formatPlainString(plainString, 2)
            }
    }

    /**
     * Checks run in a fixed order, and each failure stops with a toast, except a direction without
     * an id, which returns silently. The fiat amount must parse and be above zero, the limits must
     * be loaded, and min ≤ amount ≤ max inclusive. Example with min 100 and max 15000: "0" gives
     * wrong sum, "99.99" too small, "100" passes, "15000.01" too big.
     */
    private fun depositClicked() {
        val directionId = fiatDirection.id ?: return

        val amountTokenParam = amountTokenEdit?.text.toString()
        // All whitespace is removed, for example "1234 5678 9012 3456" becomes "1234567890123456".
        val cardNumberParam = cardEdit?.text.toString().filter { !it.isWhitespace() }
        val cardHolderNameParam = cardholderNameEdit?.text.toString()
        // BigDecimal keeps the typed value exactly, and Kotlin's < and > on BigDecimal use
        // compareTo, which ignores scale, so "100.00" equals a minimum of 100.
        val amountFiatInput: BigDecimal? = amountFiatEdit?.text.toString().toBigDecimalOrNull()

        val min = vm.minLimit.value
        val max = vm.maxLimit.value
        if (amountFiatInput == null || amountFiatInput <= BigDecimal.ZERO) {
            toast(LocaleController.getString("TonToastWrongSum", R.string.TonToastWrongSum))
            return
        }
        if (min == null || max == null) {
            toast(LocaleController.getString("TonToastError", R.string.TonToastError))
            return
        }

        if (amountFiatInput < min) {
            toast(
                LocaleController.getString(
                    "TonToastSumSoSmall",
                    R.string.TonToastSumSoSmall
                )
            )
            return
        }
        if (amountFiatInput > max) {
            toast(LocaleController.getString("TonToastSumSoBig", R.string.TonToastSumSoBig))
            return
        }

        // The request carries the token amount as typed. The fiat sum is recomputed from the rate
        // when the callback runs.
        // The lambda runs only after CheckCodeActivity completes, so calcDepositFiatSum() is
        // evaluated then, from the rate and token field at that moment, not at click time. The
        // other arguments are captured now.
        val callback = {
            vm.validateDepositRequest(
                tokenSlug,
                directionId,
                amountTokenParam,
                calcDepositFiatSum(),
                cardNumberParam,
                cardHolderNameParam
            )
        }

        // The callback is handed to CheckCodeActivity with the DEPOSIT route. The deposit request
        // is validated only if that callback runs.
        val fragment = CheckCodeActivity(CheckCodeRoutes.DEPOSIT, callback)
        presentFragment(fragment)
    }

    /**
     * Sets the back icon and the title. Only menu item id -1 is handled, and it closes this
     * fragment.
     */
    private fun createActionBar() {

        actionBar?.run {

            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleReplenish", R.string.TonTitleReplenish))

            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {

                override fun onItemClick(id: Int) {
                    if (id == -1)
                        finishFragment()
                }
            })
        }
    }

    /**
     * Builds a new list on each call of the views and colour keys the theme engine recolours. It
     * covers the root background; the action bar's background, icons, title and selector; and, for
     * both amount fields, the text, hint and input-field background in normal and activated
     * states.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {

        val themeDescriptions = ArrayList<ThemeDescription>()

        themeDescriptions.add(
            ThemeDescription(
                /* view = */ fragmentView, /* flags = */
                ThemeDescription.FLAG_BACKGROUND,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ actionBar,
                /* flags = */ ThemeDescription.FLAG_BACKGROUND,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_actionBarDefault
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ actionBar,
                /* flags = */ ThemeDescription.FLAG_AB_ITEMSCOLOR,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ actionBar,
                /* flags = */ ThemeDescription.FLAG_AB_TITLECOLOR,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ actionBar,
                /* flags = */ ThemeDescription.FLAG_AB_SELECTORCOLOR,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_actionBarDefaultSelector
            )
        )
        // Each amount field needs four entries: text colour, hint colour, the plain input
        // background filter, and the background filter for the selected drawable state.
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountTokenEdit,
                /* flags = */ ThemeDescription.FLAG_TEXTCOLOR,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountTokenEdit,
                /* flags = */ ThemeDescription.FLAG_HINTTEXTCOLOR,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteHintText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountTokenEdit,
                /* flags = */ ThemeDescription.FLAG_BACKGROUNDFILTER,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteInputField
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountTokenEdit,
                /* flags = */ ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteInputFieldActivated
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountFiatEdit,
                /* flags = */ ThemeDescription.FLAG_TEXTCOLOR,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteBlackText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountFiatEdit,
                /* flags = */ ThemeDescription.FLAG_HINTTEXTCOLOR,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteHintText
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountFiatEdit,
                /* flags = */ ThemeDescription.FLAG_BACKGROUNDFILTER,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteInputField
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                /* view = */ amountFiatEdit,
                /* flags = */ ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                /* classes = */ null,
                /* paint = */ null,
                /* resourcesKeys = */ null,
                /* delegate = */ null,
                /* key = */ Theme.key_windowBackgroundWhiteInputFieldActivated
            )
        )

        return themeDescriptions
    }
}
