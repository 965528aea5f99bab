/*
 * Runs a deposit form: the user enters a card number, a cardholder name and an amount in either a
 * token field or a fiat field, and the form asks DepositByDetailsViewModel to validate the entry.
 * createView binds the views. initView then styles them and attaches text watchers, initObservers
 * subscribes to the view model, and viewCreated is called last. The watchers keep the continue
 * button enabled only while the card, name and token amount are all non-blank. They also convert
 * between the two amount fields at the current rate, and isTonInputFocused decides which field
 * drives the conversion. The button calls showDetails, which hands every field to the view model;
 * loadingState toggles the button, and each detailsResponse opens a confirmation dialog whose
 * Confirm moves on to OperationStateActivity. The observers use observeForever and are removed
 * again in onFragmentDestroy.
 */
package opentelegram.presentation.userArea.main.deposit.depositmethod.depositbydetails

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import opentelegram.data.RateUtils
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.deposit.DepositByDetailsValidationResponse
import opentelegram.data.remote.dto.response.deposit.DepositRateResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.userArea.main.operationstate.OperationDepositCompleted
import opentelegram.presentation.userArea.main.operationstate.OperationStateActivity
import opentelegram.utils.FiatType
import opentelegram.utils.checkFiatSign
import opentelegram.utils.isDarkTheme
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.utils.toast

/**
 * tokenSlug and token are passed unchanged to the view model, both from createView and from every
 * showDetails call. token also supplies the currency used as the token field's hint and in the
 * rate line.
 */
class DepositByDetailsActivity(
        private val tokenSlug: String,
        private val token: UserTokenResponse?,
) : BaseTonWalletFragment() {

    //ui
    private var cardEdit: EditTextBoldCursor? = null
    private var cardholderNameEdit: EditTextBoldCursor? = null
    private var amountTokenEdit: EditTextBoldCursor? = null
    private var amountFiatEdit: EditTextBoldCursor? = null
    /**
     * The clear icons follow their field: each amount watcher shows its icon while the field has
     * text and hides it when the field is empty.
     */
    private var amountTokenClearImage: ImageView? = null
    private var amountFiatClearImage: ImageView? = null
    private var titleText: TextView? = null
    private var rateText: TextView? = null
    private var minSumText: TextView? = null
    private var maxSumText: TextView? = null
    private var continueBtn: TextView? = null
    private var warningText: TextView? = null
    private var pasteText: TextView? = null

    /**
     * The progress bar is visible only while loadingState is true. setButtonLoadingState toggles
     * it together with the button label.
     */
    private var progressBar: View? = null

    /**
     * The view model is created directly with the client user id when this fragment object is
     * constructed, so it lives exactly as long as the fragment and has no lifecycle owner of its
     * own.
     */
    private val vm = DepositByDetailsViewModel(userConfig.getClientUserId())

    /**
     * This holds the response last shown in the confirmation dialog. A non-null value makes
     * onResume rebuild the dialog.
     */
    private var validationResponse: DepositByDetailsValidationResponse? = null

    /**
     * True when the token field last gained focus, false when the fiat field did. Each amount
     * watcher converts into the other field only while its own field is the focused one, so the
     * setText into the other field does not convert back. The flag starts true, so typing into the
     * token field converts before any focus change.
     */
    private var isTonInputFocused = true

    /**
     * Every view is looked up by id before initView runs, because initView and the watchers it
     * installs dereference these fields.
     */
    override fun createView(context: Context): View {

        createActionBar()

        fragmentView = FrameLayout(context).also {
            it.setOnTouchListener { _, _ -> true }
        }
        // The frame is passed only as the parent for layout params, since attachToRoot is false.
        // The inflated layout itself becomes fragmentView.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_deposit_by_details, fragmentView as FrameLayout, false)

        titleText = fragmentView?.findViewById(R.id.depositTextTitle)
        cardEdit = fragmentView?.findViewById(R.id.depositEditCard)
        cardholderNameEdit = fragmentView?.findViewById(R.id.depositEditCardholderName)
        amountTokenEdit = fragmentView?.findViewById(R.id.cellCountInputTon)
        amountFiatEdit = fragmentView?.findViewById(R.id.cellCountInputRub)
        amountTokenClearImage = fragmentView?.findViewById(R.id.cellCountImageRemoveTon)
        amountFiatClearImage = fragmentView?.findViewById(R.id.cellCountImageRemoveRub)
        rateText = fragmentView?.findViewById(R.id.depositTextRate)
        minSumText = fragmentView?.findViewById(R.id.depositTextMinSum)
        maxSumText = fragmentView?.findViewById(R.id.depositTextMaxSum)
        continueBtn = fragmentView?.findViewById(R.id.depositTextSend)
        warningText = fragmentView?.findViewById(R.id.depositByDetailsTextWarning)
        pasteText = fragmentView?.findViewById(R.id.depositByDetailsTextPaste)

        progressBar = fragmentView?.findViewById(R.id.depositProgress)

        initView(context)

        initObservers()

        // The button is disabled before any watcher has fired, because all fields start empty.
        setTransferButtonEnabledState(false)

        // Runs after the observers are attached, so the rate, toast and loading updates it
        // triggers reach this fragment.
        vm.viewCreated(token, tokenSlug)

        return fragmentView
    }

    private fun initView(context: Context) {

        // Clearing with setText runs the token watcher. With the token field focused, that watcher
        // also empties the fiat field and disables the button.
        amountTokenClearImage?.setOnClickListener { v ->
            amountTokenEdit?.setText("")
            v.visibility = View.GONE
        }

        // Clearing here runs the fiat watcher. While the fiat field is the focused one, that
        // watcher empties the token field as well.
        amountFiatClearImage?.setOnClickListener { v ->
            amountFiatEdit?.setText("")
            v.visibility = View.GONE
        }

        titleText?.apply {
            text = LocaleController.getString("TonHintDepositByDetailsMainText", R.string.TonHintDepositByDetailsMainText)
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
            tag = Theme.key_actionBarDefaultSubtitle
        }
        // This is placeholder text, written only while the view is empty. ratesObserver replaces
        // it with the real rate once rates arrive.
        rateText?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            if (text.isNullOrEmpty()) {
                setText("${LocaleController.getString("TonHintWithdrawRate", R.string.TonHintWithdrawRate)}")
            }
        }
        minSumText?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            if (text.isNullOrEmpty()) {
                setText(LocaleController.getString("TonHintWithdrawMin", R.string.TonHintDepositMin) + " ...")
            }
        }
        maxSumText?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            if (text.isNullOrEmpty()) {
                setText(LocaleController.getString("TonHintWithdrawMax", R.string.TonHintDepositMax) + " ...")
            }
        }

        // The button gets the enabled look here, but createView calls
        // setTransferButtonEnabledState(false) right after initView, which swaps in the disabled
        // background and an empty click listener.
        continueBtn?.apply {
            background = Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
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
            text = LocaleController.getString("TonHintDepositByDetailsShowDetails", R.string.TonHintDepositByDetailsShowDetails)
            setOnClickListener { showDetails() }
        }


        cardEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = LocaleController.getString("HintCardNumber", R.string.HintCardNumber)
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(AndroidUtilities.dp(20F))
            setCursorWidth(1.5F)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Each edit first recomputes the button state from all three fields, then
                // reformats p0 in place. Editing p0 inside afterTextChanged runs this watcher
                // again on the new text.
                override fun afterTextChanged(p0: Editable?) {
                    val amountToken = amountTokenEdit?.text?.toString()
                    val cardholderName = cardholderNameEdit?.text?.toString()

                    // These values are null only if a view was not found; in that case the button
                    // state is left unchanged.
                    if (amountToken != null && cardholderName != null) {
                        setTransferButtonEnabledState(
                                amountToken.isNotBlank()
                                        && cardholderName.isNotBlank()
                                        && p0.toString().isNotBlank()
                        )
                    }

                    // keep the card number split into space-separated groups of four digits
                    if (p0 != null) {
                        // Example: a backspace on "1234 5" leaves "1234 ", which has length 5 and
                        // ends in a space, so the trailing space is removed and the text becomes
                        // "1234".
                        if (p0.isNotEmpty() && p0.length % 5 == 0 && p0[p0.length - 1] == ' ') {
                            p0.delete(p0.length - 1, p0.length)
                        }
                        // Example: typing 5 after "1234" gives "12345", length 5 ending in a digit
                        // with one group, so a space is inserted before the last digit: "1234 5".
                        // When one more digit is typed after "1234 5678 9012 3456", the text
                        // already has four groups, so no fifth separator is added.
                        if (p0.isNotEmpty() && p0.length % 5 == 0 && Character.isDigit(p0[p0.length - 1])) {
                            if (TextUtils.split(p0.toString(), " ").size <= 3) {
                                p0.insert(p0.length - 1, " ")
                            }
                        }
                    }
                }
            })
        }
        cardholderNameEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            imeOptions = EditorInfo.IME_ACTION_DONE

            hint = LocaleController.getString("HintCardHolderName", R.string.HintCardHolderName)
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(AndroidUtilities.dp(20F))
            setCursorWidth(1.5F)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun afterTextChanged(p0: Editable?) {

                    val cardInfo = cardEdit?.text?.toString()
                    val amountToken = amountTokenEdit?.text?.toString()

                    // This applies the same three-field rule as the card watcher, seen from the
                    // name field: p0 is the name, and the card and token amount are read from
                    // their views.
                    if (cardInfo != null && amountToken != null) {
                        setTransferButtonEnabledState(
                                amountToken.isNotBlank()
                                        && cardInfo.isNotBlank()
                                        && p0.toString().isNotBlank()
                        )
                    }
                }
            })
        }
        amountTokenEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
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
            setCursorSize(AndroidUtilities.dp(20F))
            setCursorWidth(1.5F)
            // Only gaining focus changes the flag. Losing focus leaves it as is until the fiat
            // field gains focus.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    isTonInputFocused = true
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // This watcher updates the button state and the clear icon first, then converts
                // the token amount into fiat when this field is the focused one.
                override fun afterTextChanged(p0: Editable?) {

                    val cardholderName = cardholderNameEdit?.text?.toString()
                    val cardInfo = cardEdit?.text?.toString()

                    if (cardholderName != null && cardInfo != null) {
                        setTransferButtonEnabledState(
                                p0.toString().isNotBlank()
                                        && cardInfo.isNotBlank()
                                        && cardholderName.isNotBlank()
                        )
                    }

                    amountTokenClearImage?.visibility = if (p0.isNullOrEmpty()) View.GONE else View.VISIBLE

                    if (!p0.isNullOrEmpty()) {
                        // Dots are removed only for the digit check, so "1.5" passes while "1,5"
                        // or "-1" does not. Parsing below still uses the original text, so "1.2.3"
                        // passes the check but parses to null and changes nothing.
                        val str = p0.toString().filter { it != '.' }
                        if (TextUtils.isDigitsOnly(str) and isTonInputFocused) {
                            // If rates are not loaded yet, or the rate string does not parse, the
                            // fiat field keeps its previous value.
                            vm.rates.value?.rate?.toDoubleOrNull()?.let { finalRateValue ->
                                val tokenValue = p0.toString().substringBefore(" ").toDoubleOrNull()
                                if (tokenValue != null) {
                                    // Example: 2 tokens at a rate of 250.5 gives 501.0. The plain
                                    // string can have a long fraction, so it goes through
                                    // RateUtils.formatPlainString with 2 before display.
                                    val fiatInToken = RateUtils.plainStringOf(tokenValue * finalRateValue)
                                    val formattedInfo = RateUtils.formatPlainString(fiatInToken, 2)
                                    // This setText runs the fiat watcher, which leaves the token
                                    // field alone because isTonInputFocused is true here.
                                    amountFiatEdit?.setText(formattedInfo)
                                }
                            }
                        } else if (isTonInputFocused) {
                            // Text that fails the digit check empties the fiat field, so no
                            // earlier conversion stays on screen.
                            amountFiatEdit?.setText("")
                        }
                        // The return skips the empty-field branch below; that branch is reached
                        // only when the token text is empty.
                        return
                    }

                    // Emptying the token field while it is focused also empties the fiat field. If
                    // the edit came from the fiat watcher, the flag is false and nothing more
                    // happens.
                    if (isTonInputFocused) {
                        amountFiatEdit?.setText("")
                    }
                }
            })
        }
        // The fiat field's hint is FiatType.RUB's string form, and the rate, minimum and maximum
        // lines use checkFiatSign(FiatType.RUB) for the same fiat.
        amountFiatEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT
            imeOptions = EditorInfo.IME_ACTION_DONE

            hint = FiatType.RUB.toString()
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(AndroidUtilities.dp(20F))
            setCursorWidth(1.5F)
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // Once this field gains focus, edits here drive the token field, and token
                    // edits stop touching this field until the token field is focused again.
                    isTonInputFocused = false
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }

                // Unlike the token watcher, this one does not recompute the button state directly.
                // The token setText below does that through the token watcher.
                override fun afterTextChanged(p0: Editable?) {

                    amountFiatClearImage?.visibility = if (p0.isNullOrEmpty()) View.GONE else View.VISIBLE

                    if (!p0.isNullOrEmpty()) {
                        val str = p0.toString().filter { it != '.' }
                        if (TextUtils.isDigitsOnly(str)) {
                            if (!isTonInputFocused) {
                                vm.rates.value?.rate?.toDoubleOrNull()?.takeIf { it != 0.0 }?.let { finalRateValue ->
                                    val fiatValue = p0.toString().toDoubleOrNull()
                                    if (fiatValue != null) {
                                        // Example: 1000 at a rate of 250 gives 4 tokens. The token
                                        // side is formatted with 8 where the fiat side uses 2. A
                                        // zero rate converts nothing.
                                        val tonInFiat = RateUtils.plainStringOf(fiatValue / finalRateValue)
                                        val formattedInfo = RateUtils.formatPlainString(tonInFiat, 8)
                                        // This setText runs the token watcher. With
                                        // isTonInputFocused false that watcher does not convert
                                        // back, but it does recompute the button state, so a
                                        // converted amount counts as a filled token field.
                                        amountTokenEdit?.setText(formattedInfo)
                                    }
                                }
                            }
                        } else if (!isTonInputFocused) {
                            // Text that fails the digit check empties the token field while the
                            // fiat field is focused.
                            amountTokenEdit?.setText("")
                        }
                        return
                    }

                    // Emptying the fiat field while it is focused empties the token field too,
                    // which in turn disables the button through the token watcher.
                    if (!isTonInputFocused) {
                        amountTokenEdit?.setText("")
                    }
                }
            })
        }

        warningText?.apply {
            setBackgroundResource(
                    if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
                    else R.drawable.round_corner_ton_button_background
            )
            val color = this.context.resources.getColor(R.color.account_not_activated_night)
            // The warning text is built from three localized parts, and only the middle part is
            // colored.
            text = SpannableStringBuilder()
                    .append(LocaleController.getString("TonHintDepositByDetailsWarning1", R.string.TonHintDepositByDetailsWarning1))
                    .append(
                            SpannableStringBuilder(" ${LocaleController.getString("TonHintDepositByDetailsWarning2", R.string.TonHintDepositByDetailsWarning2)} ")
                                    .apply {
                                        // The span covers the whole middle part, including the
                                        // spaces added around it. INCLUSIVE_EXCLUSIVE means text
                                        // inserted at the span's start joins it, while text at its
                                        // end does not.
                                        setSpan(
                                                ForegroundColorSpan(color),
                                                0,
                                                this.length,
                                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                        )
                                    }
                    )
                    .append(LocaleController.getString("TonHintDepositByDetailsWarning3", R.string.TonHintDepositByDetailsWarning3))
        }

        pasteText?.apply {
            setTextColor(this.context.resources.getColor(R.color.account_not_activated_night))
            text = LocaleController.getString("TonHintPaste", R.string.TonHintPaste)
            setOnClickListener {
                val clipboard = ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Only the first clip item is read. All whitespace is stripped, so a number copied
                // with spaces or line breaks still passes the digit check.
                val pasteCardInfo = clipboard.primaryClip?.getItemAt(0)?.text?.toString()?.filter { it.isWhitespace() == false }
                if (pasteCardInfo != null && TextUtils.isDigitsOnly(pasteCardInfo)) {
                    // Example: "1234567812345678" becomes "1234 5678 1234 5678". The card watcher
                    // then sees length 19 and changes nothing. With no clip, or with any non-digit
                    // character, the card field is left as it was.
                    cardEdit?.setText(pasteCardInfo.chunked(4).joinToString(" "))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // validationResponse is set whenever the dialog is shown and cleared by Cancel. So a
        // resume opens the dialog again until the user cancels it.
        validationResponse?.let {
            showConfirmationDialog(it)
        }
    }

    //region observers
    private val toastObserver = Observer<String> {
        // Shows each message the view model posts to toastMessage as a toast.
        toast(it)
    }

    private val ratesObserver = Observer<DepositRateResponse> {
        // Example: with rate "250.5" the line reads "<rate label>: 1 <currency> = 250.5 <fiat
        // sign>". The amount watchers read vm.rates.value at each edit, so a new rate affects only
        // the next edit; amounts already shown are not recomputed.
        rateText?.setText(
                "${LocaleController.getString("TonHintWithdrawRate", R.string.TonHintWithdrawRate)}: 1 ${token?.currency} = ${it.rate} ${checkFiatSign(FiatType.RUB)}"
        )
        minSumText?.setText(
                LocaleController.getString("TonHintDepositMin", R.string.TonHintDepositMin)
                        + " ${it.minValue} ${checkFiatSign(FiatType.RUB)}"
        )
        maxSumText?.setText(
                LocaleController.getString("TonHintDepositMax", R.string.TonHintDepositMax)
                        + " ${it.maxValue} ${checkFiatSign(FiatType.RUB)}"
        )
    }

    private val detailsResponseObserver = Observer<DepositByDetailsValidationResponse> {
        // Each response emitted by the view model opens the dialog, and showConfirmationDialog
        // stores it for onResume.
        showConfirmationDialog(it)
    }

    private val loadingStateObserver = Observer<Boolean> {
        setButtonLoadingState(it)
    }

    /**
     * observeForever needs no lifecycle owner, so each observer stays registered until
     * destroyObservers removes it. The observers are held in fields so the same instances can be
     * passed to removeObserver.
     */
    private fun initObservers() {
        vm.toastMessage.observeForever(toastObserver)
        vm.rates.observeForever(ratesObserver)
        vm.detailsResponse.observeForever(detailsResponseObserver)
        vm.loadingState.observeForever(loadingStateObserver)
    }

    private fun destroyObservers() {
        vm.toastMessage.removeObserver(toastObserver)
        vm.rates.removeObserver(ratesObserver)
        vm.detailsResponse.removeObserver(detailsResponseObserver)
        vm.loadingState.removeObserver(loadingStateObserver)
    }

    override fun onFragmentDestroy() {
        // Without this step the view model would keep calling these observers, and keep a
        // reference to this fragment, after the fragment is destroyed.
        destroyObservers()
        super.onFragmentDestroy()
    }
//endregion

    //region clicks
    private fun confirmClicked(amount: String) {
        // The amount arrives as "<coin_amount> <coin_currency>" built from the validation
        // response, and it becomes the text of the completed-operation screen.
        this@DepositByDetailsActivity.presentFragment(OperationStateActivity(OperationDepositCompleted(amount)), true)
    }

    private fun copyCardClicked(cardInfo: String?) {
        // Copies the card string exactly as the response holds it, without the four-digit spacing
        // the dialog shows.
        AndroidUtilities.addToClipboard(cardInfo)
        toast(LocaleController.getString("TonHintCopied", R.string.TonHintCopied))
    }

    private fun amountCopyClicked(amount: String?) {
        // Copies the response's amount only, without the currency shown next to it in the dialog.
        AndroidUtilities.addToClipboard(amount)
        toast(LocaleController.getString("TonHintCopied", R.string.TonHintCopied))
    }

    /**
     * The fields are sent as typed: the card number still has its separator spaces and the amounts
     * are the formatted strings. This method does not strip or check them.
     */
    private fun showDetails() {
        val tokenAmount = amountTokenEdit?.text.toString()
        val fiatAmount = amountFiatEdit?.text.toString()
        val rawCardInfo = cardEdit?.text.toString()
        val cardholderName = cardholderNameEdit?.text.toString()

        vm.showDetailsClicked(token, tokenSlug, rawCardInfo, cardholderName, tokenAmount, fiatAmount)
    }

    private fun showConfirmationDialog(detailsInfo: DepositByDetailsValidationResponse) {
        // The response is stored before anything else, so a later onResume can rebuild this dialog
        // from it. A fresh view and dialog are inflated on every call.
        validationResponse = detailsInfo
        // fragmentView!! requires that createView has already run. Both callers, the details
        // observer and onResume, run after that.
        val detailsView = FrameLayout(fragmentView!!.context).also {
            it.setOnTouchListener { _, _ -> true }
        }
        val detailsDialogView = LayoutInflater.from(fragmentView!!.context).inflate(R.layout.d_deposit_details, detailsView, false)

        val detailDialogTitle = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsTitle)
        val detailDialogCardTitle = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsCardTitle)
        val detailDialogAmountTitle = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsAmountTitle)
        val detailDialogCommissionTitle = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsCommissionTitle)
        val detailDialogCard = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsCard)
        val detailDialogAmount = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsAmount)
        val detailDialogCommission = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsCommission)
        val detailDialogCopyCard = detailsDialogView.findViewById<ImageView>(R.id.dialogDepositDetailsCopyCardImage)
        val detailDialogCopyAmount = detailsDialogView.findViewById<ImageView>(R.id.dialogDepositDetailsCopyAmountImage)

        val detailDialogYouReceive = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsYouReceiveText)
        val detailDialogCancel = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsCancelText)
        val detailDialogConfirm = detailsDialogView.findViewById<TextView>(R.id.dialogDepositDetailsConfirmText)

        detailDialogTitle?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            text = LocaleController.getString("TonHintDepositDetailsDialogTitle", R.string.TonHintDepositDetailsDialogTitle)
        }
        detailDialogCardTitle?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            text = LocaleController.getString("TonHintDepositDetailsDialogCard", R.string.TonHintDepositDetailsDialogCard)
        }
        detailDialogAmountTitle?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            text = LocaleController.getString("TonHintDepositDetailsDialogAmount", R.string.TonHintDepositDetailsDialogAmount)
        }
        detailDialogCommissionTitle?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            text = LocaleController.getString("TonHintDepositDetailsDialogCommission", R.string.TonHintDepositDetailsDialogCommission)
        }

        detailDialogCard?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            // Example: card "1234567812345678" is shown as "1234 5678 1234 5678". A null card
            // leaves the text empty.
            text = detailsInfo.card?.chunked(4)?.joinToString(" ")
        }
        detailDialogAmount?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            // Shows the response's amount followed by its currency, separated by a space.
            text = "${detailsInfo.amount} ${detailsInfo.currency}"
        }
        detailDialogCommission?.apply {
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            text = detailsInfo.commission
        }

        detailDialogYouReceive?.apply {
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            // The "you receive" line joins the localized label with coin_amount and coin_currency
            // from the response.
            text = "${LocaleController.getString("TonHintDepositDetailsDialogYouReceive", R.string.TonHintDepositDetailsDialogYouReceive)} ${detailsInfo.coin_amount} ${detailsInfo.coin_currency}"
        }
        detailDialogCancel?.apply {
            setTextColor(context.resources.getColor(R.color.deposit_details_cancel_color))
            text = LocaleController.getString("TonHintDepositDetailsDialogCancel", R.string.TonHintDepositDetailsDialogCancel)
        }
        detailDialogConfirm?.apply {
            setTextColor(context.resources.getColor(R.color.deposit_details_confirm_color))
            text = LocaleController.getString("TonHintDepositDetailsDialogConfirm", R.string.TonHintDepositDetailsDialogConfirm)
        }

        // The dialog is built on parentActivity around the inflated view, so the card, amount and
        // commission rows above are already filled when it appears.
        val detailDialogBuilder = AlertDialog.Builder(parentActivity).also {
            it.setView(detailsDialogView)
        }
        val detailDialog = detailDialogBuilder.create()

        detailDialogCopyCard?.setOnClickListener {
            copyCardClicked(detailsInfo.card)
        }
        detailDialogCopyAmount?.setOnClickListener {
            amountCopyClicked(detailsInfo.amount)
        }
        detailDialogCancel?.setOnClickListener {
            // Clearing validationResponse before dismissing is what stops onResume from opening
            // the dialog again.
            validationResponse = null
            detailDialog.dismiss()
        }
        detailDialogConfirm?.setOnClickListener {
            // The dialog is dismissed before the next screen is presented.
            detailDialog.dismiss()
            confirmClicked("${detailsInfo.coin_amount} ${detailsInfo.coin_currency}")
        }

        showDialog(detailDialog)
    }
//endregion

    private fun setButtonLoadingState(isLoading: Boolean) {
        // While loading, the button is disabled, its label is emptied, the progress bar is shown,
        // and an empty listener makes taps do nothing.
        continueBtn?.isEnabled = !isLoading

        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
        if (isLoading) {
            continueBtn?.setOnClickListener { }
            continueBtn?.text = ""
        } else {
            // When loading ends, the button is enabled with showDetails restored and its label
            // reset, whatever the current field contents. The background is left as it was.
            continueBtn?.setOnClickListener { showDetails() }
            continueBtn?.text = LocaleController.getString("TonHintDepositByDetailsShowDetails", R.string.TonHintDepositByDetailsShowDetails)
        }
    }

    /**
     * Besides isEnabled, this swaps the background between the normal and disabled colors and
     * replaces the click listener. Only the enabled state gets showDetails.
     */
    private fun setTransferButtonEnabledState(isEnabled: Boolean) {
        continueBtn?.isEnabled = isEnabled
        if (isEnabled) {
            continueBtn?.apply {
                background = Theme.createSimpleSelectorRoundRectDrawable(
                        AndroidUtilities.dp(4f),
                        Theme.getColor(Theme.key_featuredStickers_addButton),
                        Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
                )
            }
            continueBtn?.setOnClickListener { showDetails() }
        } else {
            continueBtn?.apply {
                background = Theme.createSimpleSelectorRoundRectDrawable(
                        AndroidUtilities.dp(4f),
                        context.resources.getColor(R.color.swap_button_disabled),
                        context.resources.getColor(R.color.swap_button_disabled)
                )
            }
            continueBtn?.setOnClickListener { }
        }
    }

    private fun createActionBar() {
        // If the base fragment has no action bar yet, nothing here runs and the title and back
        // handling stay unset.
        actionBar?.also { ab ->
            ab.setBackButtonImage(R.drawable.ic_ab_back)
            ab.setAllowOverlayTitle(true)
            ab.title = LocaleController.getString("TonTitleReplenish", R.string.TonTitleReplenish)
            ab.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Only item id -1 closes the fragment; any other id is ignored.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    /**
     * Only the root, the action bar and the two amount fields are listed with theme keys here. The
     * other views get their colors once, in initView and showConfirmationDialog.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()

        themeDescriptions.add(ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_actionBarDefaultIcon))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle))
        themeDescriptions.add(ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarDefaultSelector))
        themeDescriptions.add(ThemeDescription(amountTokenEdit, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText))
        themeDescriptions.add(ThemeDescription(amountTokenEdit, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteHintText))
        themeDescriptions.add(ThemeDescription(amountTokenEdit, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, Theme.key_windowBackgroundWhiteInputField))
        themeDescriptions.add(ThemeDescription(amountTokenEdit, ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE, null, null, null, null, Theme.key_windowBackgroundWhiteInputFieldActivated))
        themeDescriptions.add(ThemeDescription(amountFiatEdit, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteBlackText))
        themeDescriptions.add(ThemeDescription(amountFiatEdit, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteHintText))
        themeDescriptions.add(ThemeDescription(amountFiatEdit, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, Theme.key_windowBackgroundWhiteInputField))
        themeDescriptions.add(ThemeDescription(amountFiatEdit, ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE, null, null, null, null, Theme.key_windowBackgroundWhiteInputFieldActivated))

        return themeDescriptions
    }
}
