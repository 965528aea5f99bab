/*
 * Runs the screen for sending a token to a wallet address or to a Telegram user. The user enters
 * an amount in token units or in fiat, and each field fills the other from the token's rate.
 * Sending goes through a fixed chain: transferClicked opens a code check, then an auto-gas check
 * runs and its handler decides the next step. validateRequest then checks the input and posts it
 * for server validation. The validation result feeds showBottomSheet, whose button leads to
 * confirmTransfer, which shows an alert, loads the order details, stores a payment check and
 * starts the transfer. Network calls run on ioScope, and each result is passed to a handler object
 * on the main thread that calls back into this screen's public methods.
 */
package opentelegram.presentation.userArea.main.transfer

import android.content.ClipboardManager
import android.content.Context
import android.text.Editable
import android.text.InputType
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal
import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import opentelegram.TestModeInteractor
import opentelegram.data.RateUtils
import opentelegram.data.local.LocalStorage
import opentelegram.data.local.db.entity.PaymentCheckEntity
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.dto.request.TransactionDetailsRequest
import opentelegram.data.remote.dto.request.transfer.CheckTransferAutoGasRequest
import opentelegram.data.remote.dto.request.transfer.TransferValidationRequest
import opentelegram.data.remote.dto.response.TransactionResponse
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.data.remote.dto.response.transfer.TransferValidationResponse
import opentelegram.data.remote.ioScope
import opentelegram.ioc.RepositoryServiceLocator
import opentelegram.ioc.UseCaseServiceLocator
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.register.checkCode.CheckCodeActivity
import opentelegram.presentation.register.checkCode.CheckCodeRoutes
import opentelegram.presentation.userArea.main.BaseBottomSheetOwnerActivity
import opentelegram.presentation.userArea.main.gasrequired.GasRequiredActivity
import opentelegram.presentation.userArea.main.story.TransactionHistoryActivity
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryCellModel
import opentelegram.presentation.userArea.main.story.transaction.TransactionActivity
import opentelegram.presentation.userArea.main.transfer.adapter.TransactionType
import opentelegram.presentation.view.ChooseTokenView
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailModel
import opentelegram.presentation.view.bottomsheet.BottomSheetDetailsView
import opentelegram.utils.FiatType
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.checkUserFiatType

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.ActionBarMenuItem
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.ui.Components.AlertsCreator
import org.telegram.ui.Components.EditTextBoldCursor
import org.telegram.utils.toast

/**
 * Transfer screen. A non-null token preselects and locks the token, and a non-null user turns it
 * into a transfer to that contact with no address field. launchFromChat makes setToken and
 * setContact skip their view setup. Most send steps stop early when token or its slug is null.
 */
class TransferActivity(
    val token: UserTokenResponse? = null,
    private val user: TLRPC.User? = null,
    private val launchFromChat: Boolean = false
) :
    BaseBottomSheetOwnerActivity() {

    /**
     * Public so the contact wallet loader started in setContact can reach the contact row. It is
     * bound to a different layout view than chooseTokenView.
     */
    var contactView: ChooseTokenView? = null
    /**
     * Created when the fragment is constructed, so userConfig must already be usable at that
     * point. It supplies balance, hint and loader state through the LiveData observed in
     * initObservers.
     */
    private val vm = TransferViewModel(userConfig.clientUserId)

    /**
     * Each observer is kept in a field so destroyObservers can remove the same instance that
     * initObservers added. A lambda written inline could not be removed.
     */
    private val toastObserver = Observer<String?> { message ->
        toast(message)
    }
    private val commissionUiObserver = Observer<String> { }
    private val tokenInputHintObserver = Observer<String> { hint ->
        countTonEdit?.setHint(hint)
    }
    /**
     * Maps the view model's loader flag onto the send button's loading state.
     */
    private val isLoaderVisibleObserver = Observer<Boolean> { visible ->
        isSendButtonLoading(visible)
    }
    private val tokenBalanceUiObserver = Observer<String> { v ->
        balanceTonText?.text = v
    }
    private val fiatBalanceUiObserver = Observer<String> { v ->
        balanceRubText?.text = v
    }

    private var chooseTokenView: ChooseTokenView? = null
    private var yourBalanceText: TextView? = null
    private var balanceTonText: TextView? = null
    private var balanceRubText: TextView? = null
    private var walletAddressEdit: EditTextBoldCursor? = null
    private var countTonEdit: EditTextBoldCursor? = null
    private var countTonClearImage: ImageView? = null
    private var countRoubleEdit: EditTextBoldCursor? = null
    private var countRubClearImage: ImageView? = null
    private var commentEdit: EditTextBoldCursor? = null
    private var sendButton: TextView? = null
    private var commissionText: TextView? = null
    private var otherItem: ActionBarMenuItem? = null
    private var progressBar: View? = null
    private var featuredText: TextView? = null
    private var transfersList: RecyclerView? = null
    private var pasteText: TextView? = null
    /**
     * In-progress history entry built by setTransactionData. showAlert's "open" choice does
     * nothing while it is still null.
     */
    private var transaction: TransactionHistoryCellModel? = null

    /**
     * Records which amount field the user last focused. Both text watchers read it so that only
     * the focused field drives conversion. Without it, each programmatic setText would convert
     * back into the other field.
     */
    private var isTonInputFocused: Boolean = true

    /**
     * Binds views and styles them in initView, then registers observers before vm.viewCreated so
     * its first values reach the UI. setToken and setContact run after initView and override the
     * visibility set there, and the address and paste lines run last, so user alone decides their
     * final state.
     */
    override fun createView(context: Context): View {
        createActionBar()

        fragmentView = FrameLayout(context)

        fragmentView.setOnTouchListener { _, _ -> true }

        // The FrameLayout created above only supplies layout params to the inflater. With
        // attachToRoot false, the inflated root replaces it as fragmentView.
        fragmentView =
            LayoutInflater.from(context).inflate(
                R.layout.f_user_area_transfer,
                fragmentView as FrameLayout, false
            )

        chooseTokenView =
            fragmentView?.findViewById(R.id.userAreaTransferChooseTokenView)
        contactView =
            fragmentView?.findViewById(R.id.userAreaTransferContactView)
        yourBalanceText =
            fragmentView?.findViewById(R.id.userAreaTransferTextYourBalance)
        balanceTonText =
            fragmentView?.findViewById(R.id.userAreaTransferTextBalanceRub)
        balanceRubText =
            fragmentView?.findViewById(R.id.userAreaTransferTextBalance)
        walletAddressEdit =
            fragmentView?.findViewById(R.id.userAreaTransferEditWalletAddress)
        countTonEdit = fragmentView?.findViewById(R.id.cellCountInputTon)
        countRoubleEdit = fragmentView?.findViewById(R.id.cellCountInputRub)
        countTonClearImage =
            fragmentView?.findViewById(R.id.cellCountImageRemoveTon)
        countRubClearImage =
            fragmentView?.findViewById(R.id.cellCountImageRemoveRub)
        commentEdit = fragmentView?.findViewById(R.id.userAreaTransferEditComment)
        commissionText = fragmentView?.findViewById(R.id.userAreaComissionText)
        sendButton = fragmentView?.findViewById(R.id.userAreaTransferTextSend)
        progressBar = fragmentView?.findViewById(R.id.userAreaTransferProgress)
        featuredText = fragmentView?.findViewById(R.id.userAreaTransferTextFeatured)
        transfersList = fragmentView?.findViewById(R.id.userAreaTransferFeaturedList)
        pasteText = fragmentView?.findViewById(R.id.userAreaTransferPasteText)

        initView(context)
        initObservers()

        setToken()
        setContact()

        vm.viewCreated(token)

        walletAddressEdit?.visibility = if (user == null) View.VISIBLE else View.GONE
        pasteText?.visibility = if (user == null) View.VISIBLE else View.GONE

        // The button starts disabled. The amount and address watchers enable it once the required
        // fields are filled.
        setTransferButtonEnabledState(false)

        return fragmentView
    }

    /**
     * Wires the clear icons, styles the labels and inputs, and attaches the three text watchers.
     * Together these keep the token and fiat fields in sync and keep the send button's enabled
     * state and label up to date.
     */
    private fun initView(context: Context) {
        // Clearing the field through setText also fires its watcher, which empties the paired
        // field when this one is focused.
        countTonClearImage?.setOnClickListener {
            countTonEdit?.setText("")
            it.visibility = View.GONE
        }
        countRubClearImage?.setOnClickListener {
            countRoubleEdit?.setText("")
            it.visibility = View.GONE
        }
        // The three balance labels show only for a contact transfer here. setContact hides them
        // again unless launchFromChat is set.
        yourBalanceText?.apply {
            visibility = if (user != null) View.VISIBLE else View.GONE
            text = LocaleController.getString(
                "TonHintYourBalance",
                R.string.TonHintYourBalance
            )
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
            tag = Theme.key_actionBarDefaultSubtitle
        }
        balanceTonText?.apply {
            visibility = if (user != null) View.VISIBLE else View.GONE
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            tag = Theme.key_actionBarDefaultSubtitle
        }
        balanceRubText?.apply {
            visibility = if (user != null) View.VISIBLE else View.GONE
            setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
            tag = Theme.key_actionBarDefaultSubtitle
        }
        // The minimum-sum line uses the same constant that validateRequest enforces, with the
        // token's currency after it.
        commissionText?.apply {
            visibility = if (token != null) View.VISIBLE else View.GONE
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            if (MIN_TRANSFER_SUM.toPlainString() != null) {
                text = "Минимальная сумма: ${MIN_TRANSFER_SUM.toPlainString()}  ${token?.currency}"
            }
        }
        sendButton?.apply {
            background = Theme.createSimpleSelectorRoundRectDrawable(
                AndroidUtilities.dp(4f),
                Theme.getColor(Theme.key_featuredStickers_addButton),
                Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
            )
            setLines(1)
            isSingleLine = true
            ellipsize = TextUtils.TruncateAt.END
            gravity = Gravity.CENTER_HORIZONTAL
            gravity = Gravity.CENTER
            setTextColor(Theme.getColor(Theme.key_featuredStickers_buttonText))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            text = LocaleController.getString("TonHintContinue", R.string.TonHintContinue)
            // Later calls to setTransferButtonEnabledState replace this listener, setting it again
            // when enabled or a no-op when disabled.
            setOnClickListener {
                transferClicked()
            }
        }
        featuredText?.apply {
            text = LocaleController.getString(
                "TonMenuOptionFeatured",
                R.string.TonMenuOptionFeatured
            )
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            typeface = AndroidUtilities.getTypeface("fonts/rmedium.ttf")
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader))
        }
        walletAddressEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = (if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT)
            inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = LocaleController.getString("TonHintWalletAddress", R.string.TonHintWalletAddress)
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(AndroidUtilities.dp(20f))
            setCursorWidth(1.5f)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // The button is enabled only when the amount and the address are both non-blank.
                // The paste label shows only while the address is blank.
                override fun afterTextChanged(s: Editable?) {
                    countTonEdit?.text?.toString()?.let { count ->
                        setTransferButtonEnabledState(count.isNotBlank() && s.toString().isNotBlank())
                    }
                    pasteText?.visibility = if (s != null && s.isNotBlank()) View.GONE else View.VISIBLE
                }
            })
        }

        countTonEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = (if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT)
            imeOptions = EditorInfo.IME_ACTION_DONE
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(AndroidUtilities.dp(20f))
            setCursorWidth(1.5f)
            // Focusing this field makes token-to-fiat the active direction. See isTonInputFocused.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    isTonInputFocused = true
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // When the amount is cleared, the label goes back to Continue, and the fiat field
                // is cleared if this field drives conversion. Otherwise the dots are removed and
                // the rest must be digits, so "1.5" passes as "15", while "1,5" or "-1" fail and
                // reset the label. A valid non-zero value sets the label to "Send <amount>
                // <currency>". The value is then converted into the fiat field at the rate of the
                // user's fiat type, passing 2 to RateUtils.calcSum.
                override fun afterTextChanged(s: Editable?) {
                    countTonClearImage?.visibility =
                        if (s == null || s.isEmpty()) View.GONE else View.VISIBLE
                    // For a contact transfer the address is not required, so only the amount
                    // decides the enabled state.
                    walletAddressEdit?.text?.toString()?.let { address ->
                        setTransferButtonEnabledState(
                            s.toString().isNotBlank()
                                    && (user != null || address.isNotBlank())
                        )
                    }
                    if (s == null || s.isEmpty()) {
                        if (isTonInputFocused) countRoubleEdit?.setText("")
                        sendButton?.text = LocaleController.getString(
                            "TonHintContinue",
                            R.string.TonHintContinue
                        )
                    } else {
                        val amount = s.toString().filter { it != '.' }
                        if (TextUtils.isDigitsOnly(amount)) {
                            if (s.toString().toDoubleOrNull() != 0.0) {
                                sendButton?.apply {
                                    text = StringBuilder(
                                        LocaleController.getString(
                                            "TonHintSend",
                                            R.string.TonHintSend
                                        )
                                    )
                                        .append(' ')
                                        .append(s)
                                        .append(' ')
                                        .append(token?.currency)
                                        .toString()
                                }
                            }
                            // The fiat field is written only while this field has focus. Its own
                            // watcher then sees the token field as focused and makes no conversion
                            // back.
                            if (isTonInputFocused && token != null) {
                                val rate = when (checkUserFiatType()) {
                                    FiatType.RUB -> token?.rateRub
                                    FiatType.USD -> token?.rateUsd
                                    FiatType.EUR -> token?.rateEur
                                }
                                // A missing or non-numeric rate leaves the fiat field as it is.
                                rate?.toDoubleOrNull()?.let { r ->
                                    countRoubleEdit?.setText(RateUtils.calcSum(s.toString(), r, 2))
                                }
                            }
                        } else {
                            // Invalid input clears the fiat field only when this field drives
                            // conversion.
                            if (isTonInputFocused) {
                                countRoubleEdit?.setText("")
                            }
                            sendButton?.text = LocaleController.getString(
                                "TonHintContinue",
                                R.string.TonHintContinue
                            )
                        }
                    }
                }
            })
        }

        // The fiat amount field. Its hint is the user's fiat sign, and it never changes the send
        // button's state or label directly.
        countRoubleEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = (if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT)
            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = checkUserFiatSign()
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(AndroidUtilities.dp(20f))
            setCursorWidth(1.5f)
            // Focusing this field makes fiat-to-token the active direction.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    isTonInputFocused = false
                }
            }
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Mirrors the token watcher in the opposite direction. An empty or non-digit fiat
                // value clears the token field, but only while this field has focus. The token
                // field's setText then runs its own watcher, which updates the send label and the
                // enabled state.
                override fun afterTextChanged(s: Editable?) {
                    countRubClearImage?.visibility =
                        if (s == null || s.isEmpty()) View.GONE else View.VISIBLE

                    if (s == null || s.isEmpty()) {
                        if (!isTonInputFocused) countTonEdit?.setText("")
                    } else {
                        val amount = s.toString().filter { it != '.' }
                        if (TextUtils.isDigitsOnly(amount)) {
                            if (!isTonInputFocused && token != null) {
                                val rate = when (checkUserFiatType()) {
                                    FiatType.RUB -> token?.rateRub
                                    FiatType.USD -> token?.rateUsd
                                    FiatType.EUR -> token?.rateEur
                                }
                                // Fiat to token conversion. Example: 301 fiat at rate 150.5 gives
                                // 2.0 tokens. plainStringOf avoids exponent form for small results,
                                // and formatPlainString then limits the result to 8 places. A zero
                                // rate leaves the token field untouched.
                                rate?.toDoubleOrNull()?.takeIf { it != 0.0 }?.let { r ->
                                    s.toString()
                                        .toDoubleOrNull()
                                        ?.let { rubValue ->
                                            val amountAsPlaintString = RateUtils.plainStringOf(rubValue / r)
                                            countTonEdit?.setText(
                                                RateUtils.formatPlainString(amountAsPlaintString, 8)
                                            )
                                        }
                                }
                            }
                        } else {
                            if (!isTonInputFocused) {
                                countTonEdit?.setText("")
                            }
                        }
                    }
                }
            })
        }
        commentEdit?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setHintTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
            setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setBackgroundDrawable(Theme.createEditTextDrawable(context, false))
            maxLines = 1
            setLines(1)
            setSingleLine(true)
            gravity = (if (LocaleController.isRTL) Gravity.RIGHT else Gravity.LEFT)
            inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
            imeOptions = EditorInfo.IME_ACTION_DONE
            hint = LocaleController.getString("TonHintComment", R.string.TonHintComment)
            setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
            setCursorSize(AndroidUtilities.dp(20f))
            setCursorWidth(1.5f)
        }
        transfersList?.apply {
            layoutManager = LinearLayoutManager(context)
        }

        // Pastes the first clipboard item with all whitespace removed. An empty clipboard changes
        // nothing.
        pasteText?.apply {
            setTextColor(this.context.resources.getColor(R.color.account_not_activated_night))
            text =
                LocaleController.getString("TonHintPaste", R.string.TonHintPaste)
            setOnClickListener {
                val clipboard =
                    ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipboardText =
                    clipboard.primaryClip
                        ?.getItemAt(0)?.text
                        ?.toString()
                        ?.filterNot { it.isWhitespace() }
                if (clipboardText != null) {
                    // If the stripped text is empty, the address watcher fired by setText shows
                    // the paste label again.
                    pasteText?.visibility = View.GONE
                    walletAddressEdit?.setText(clipboardText)
                }
            }
        }
    }

    /**
     * Builds the confirmation sheet from the server validation. Rows appear in a fixed order:
     * recipient address, then commission when commission_amount is present, then comment when
     * present, then the bold total. The Send button passes order_id and amount on to
     * confirmTransfer.
     */
    fun showBottomSheet(transferValidationResponse: TransferValidationResponse) {
        val commissionVisible = transferValidationResponse.commission_amount != null
        val commentVisible = transferValidationResponse.comment != null
        val data = arrayListOf(
            BottomSheetDetailModel(
                title = LocaleController.getString(
                    "TonHintTransferSheetTransferTo",
                    R.string.TonHintTransferSheetTransferTo
                ),
                value = "${transferValidationResponse.address}"
            )
        )

        if (commissionVisible) {
            // The literal string "null" counts as no commission note, the same as a real null. A
            // non-empty note is added with one leading space.
            val commissionText = if (transferValidationResponse.commission_text == null
                || transferValidationResponse.commission_text == "null"
            ) {
                ""
            } else {
                " ${transferValidationResponse.commission_text}"
            }

            // Trailing zeros, then a trailing dot or comma, are trimmed for display when the value
            // has a fraction. For example "0.0500" becomes "0.05", "1.000" becomes "1" and "10"
            // stays "10".
            val commissionAmount = transferValidationResponse.commission_amount ?: ""
            data.add(
                BottomSheetDetailModel(
                    title = LocaleController.getString(
                        "TonHintWithdrawalSheetCommission",
                        R.string.TonHintWithdrawalSheetCommission
                    ),
                    value = "${
                        commissionAmount
                            .takeIf { it.any { c -> c == '.' || c == ',' } }
                            ?.trimEnd { c -> c == '0' }
                            ?.trimEnd { c -> c == '.' }
                            ?.trimEnd { c -> c == ',' }
                            ?: commissionAmount
                    } ${transferValidationResponse.commission_currency}$commissionText"
                )
            )
        }

        if (commentVisible) {
            data.add(
                BottomSheetDetailModel(
                    title = LocaleController.getString(
                        "TonHintTransferSheetComment",
                        R.string.TonHintTransferSheetComment
                    ),
                    value = transferValidationResponse.comment.toString()
                )
            )
        }

        data.add(
            BottomSheetDetailModel(
                title = LocaleController.getString(
                    "TonHintTransferSheetTotal",
                    R.string.TonHintTransferSheetTotal
                ),
                value = "${transferValidationResponse.amount} ${transferValidationResponse.token_currency}",
                boldValue = true
            )
        )

        // bottomSheet and bottomSheetView are inherited fields, so bottomSheetButtonClicked can
        // dismiss the same sheet later.
        val builder = BottomSheet.Builder(parentActivity)
        bottomSheetView = BottomSheetDetailsView(fragmentView.context).apply {
            setButtonText(
                LocaleController.getString(
                    "TonHintSend",
                    R.string.TonHintSend
                )
            )
            injectDetails(data)
            setOnButtonClickListener {
                bottomSheetButtonClicked(
                    transferValidationResponse.order_id,
                    transferValidationResponse.amount
                )
            }
        }
        builder.setCustomView(bottomSheetView)
        builder.setUseFullWidth(true)
        builder.setUseFullscreen(true)
        bottomSheet = builder.show()
    }

    /**
     * observeForever does not follow the lifecycle. These observers stay active until
     * destroyObservers removes them in onFragmentDestroy.
     */
    private fun initObservers() {
        vm.toastMessage.observeForever(toastObserver)
        vm.commissionUi.observeForever(commissionUiObserver)
        vm.tokenInputHint.observeForever(tokenInputHintObserver)
        vm.isLoaderVisible.observeForever(isLoaderVisibleObserver)
        vm.tokenBalanceUi.observeForever(tokenBalanceUiObserver)
        vm.fiatBalanceUi.observeForever(fiatBalanceUiObserver)
    }

    private fun destroyObservers() {
        vm.toastMessage.removeObserver(toastObserver)
        vm.commissionUi.removeObserver(commissionUiObserver)
        vm.tokenInputHint.removeObserver(tokenInputHintObserver)
        vm.isLoaderVisible.removeObserver(isLoaderVisibleObserver)
        vm.tokenBalanceUi.removeObserver(tokenBalanceUiObserver)
        vm.fiatBalanceUi.removeObserver(fiatBalanceUiObserver)
    }

    /**
     * Removing the forever-observers first stops the view model from pushing values into this
     * fragment's views after it is destroyed.
     */
    override fun onFragmentDestroy() {
        destroyObservers()
        super.onFragmentDestroy()
    }

    /**
     * Shows and locks the given token so it cannot be changed on this screen.
     */
    private fun setToken() {
        if (launchFromChat) return
        token?.let {
            chooseTokenView?.visibility = View.VISIBLE
            chooseTokenView?.setToken(it)
            chooseTokenView?.setSealed(true)
        }
    }

    /**
     * Hides the balance labels and address field, then shows and locks the contact row when a user
     * is given. It starts ContactWalletLoader on the IO scope for that contact. createView shows
     * the address field again afterwards when there is no user.
     */
    private fun setContact() {
        if (launchFromChat) return
        yourBalanceText?.visibility = View.GONE
        balanceTonText?.visibility = View.GONE
        balanceRubText?.visibility = View.GONE
        walletAddressEdit?.visibility = View.GONE
        user?.let { u ->
            contactView?.visibility = View.VISIBLE
            contactView?.setContact(u)
            contactView?.setSealed(true)
            ioScope.launch {
                ContactWalletLoader(u, this@TransferActivity).run()
            }
        }
    }

    /**
     * Called when a transfer needs gas. It ends the loading state so the user can retry.
     */
    fun showGasRequiredAlarm() {
        isSendButtonLoading(false)
        toast(LocaleController.getString("TonToastGasRequired", R.string.TonToastGasRequired))
    }

    /**
     * The gas screen receives a callback wrapping this screen, which lets it resume the transfer
     * once gas has been bought.
     */
    fun showAutoGasPurchaseScreen() {
        // Short pause before the gas purchase screen is opened
        CoroutineScope(Dispatchers.Main).launch {
            delay(600)
            presentFragment(GasRequiredActivity(AutoGasPurchaseCallback(this@TransferActivity)))
        }
    }

    /**
     * Checks the entered values and posts a validation request. The result goes to
     * ValidateRequestHandler on the main thread, which can open showBottomSheet. Whitespace is
     * removed from the amount and address. A blank comment is sent as null. Every rejection ends
     * the loading state so the button is usable again.
     */
    fun validateRequest(autoGasFlag: Boolean) {
        val tokenSlug = token?.slug
        val count = countTonEdit?.text.toString().filterNot { it.isWhitespace() }
        val address = walletAddressEdit?.text.toString().filterNot { it.isWhitespace() }
        val comment = commentEdit?.text.toString()

        // With auto-gas on, 5 extra units are counted against the balance but not sent. For
        // example, amount 10 with auto-gas needs a balance of at least 15. A balance of "14" gets
        // the too-big toast.
        val autoGas = autoGasFlag.let {
            if (it) BigDecimal.valueOf(5) else BigDecimal.ZERO
        }

        // Parsing comes first, so an amount that is not a number, blank ones included, gets the
        // wrong-sum toast before the other checks run.
        val countBigDecimal = count.toBigDecimalOrNull()
        if (countBigDecimal == null) {
            toast(LocaleController.getString("TonToastWrongSum", R.string.TonToastWrongSum))
            isSendButtonLoading(false)
            return
        }
        val countSum = countBigDecimal.add(autoGas)

        // The checks run in order: token slug, blank amount, missing address when there is no
        // contact, the minimum, then the balance. A null or non-numeric vm.balance counts as zero.
        when {
            tokenSlug == null -> {
                toast(BaseViewModel.errorMessage)
                isSendButtonLoading(false)
                return
            }
            count.isBlank() -> {
                isSendButtonLoading(false)
                return
            }
            address.isBlank() && user == null -> {
                isSendButtonLoading(false)
                return
            }
            // The minimum itself is rejected: 0.00015 fails and 0.00016 passes.
            countBigDecimal <= MIN_TRANSFER_SUM -> {
                toast(LocaleController.getString("TonToastWrongSum", R.string.TonToastWrongSum))
                isSendButtonLoading(false)
                return
            }
            countSum > (vm.balance?.toBigDecimalOrNull() ?: BigDecimal.ZERO) -> {
                toast(LocaleController.getString("TonToastSumSoBig", R.string.TonToastSumSoBig))
                isSendButtonLoading(false)
                return
            }
        }

        // A contact transfer sends the user id and no address. An address transfer sends the
        // address and no user id. The amount goes out as the trimmed string, not as the
        // BigDecimal.
        val body = when (user) {
            null -> TransferValidationRequest(
                tokenSlug,
                count,
                address,
                null,
                autoGasFlag,
                comment.ifBlank { null })
            else -> TransferValidationRequest(
                tokenSlug,
                count,
                null,
                user?.id!!,
                autoGasFlag,
                comment.ifBlank { null })
        }
        // The button is disabled while the validation call is in flight.
        setTransferButtonEnabledState(false)
        ioScope.launch {
            val response = HttpClient.client.tokenSendValidation(
                uid = userConfig.clientUserId,
                request = body
            )
            CoroutineScope(Dispatchers.Main).launch {
                ValidateRequestHandler(this@TransferActivity, response).run()
            }
        }
    }

    /**
     * While loading, the button is disabled, its label is cleared and the progress bar shows.
     * Ending the loading state enables the button and restores the Continue label, whatever the
     * fields contain.
     */
    fun isSendButtonLoading(flag: Boolean) {
        sendButton?.isEnabled = !flag
        progressBar?.visibility = if (flag) {
            View.VISIBLE
        } else {
            View.GONE
        }
        sendButton?.text = if (flag) {
            ""
        } else {
            LocaleController.getString("TonHintContinue", R.string.TonHintContinue)
        }
    }

    /**
     * Keeps an in-progress history entry built from the order details, filled out with this
     * screen's token currency and slug. Missing source wallet and fiat amounts become empty
     * strings.
     */
    fun setTransactionData(body: TransactionResponse) {
        transaction = TransactionHistoryCellModel(
            body.id,
            body.destinationToken,
            body.destinationAmount,
            body.destinationAmountFiat,
            body.sourceWallet.orEmpty(),
            body.destinationWallet,
            token?.currency,
            token?.slug,
            body.amount,
            body.fiatAmount.orEmpty(),
            token?.currency.orEmpty(),
            TransactionType.IN_PROGRESS
        )
    }

    /**
     * Requests the order details in the user's fiat type and passes them to TransactionInfoHandler
     * on the main thread. Without a token slug it does nothing.
     */
    private fun checkTransactionInfo(orderId: String) {
        val slug = token?.slug ?: return
        ioScope.launch {
            val response = HttpClient
                .client.checkTransactionDetails(
                    uid = userConfig.clientUserId,
                    token = slug,
                    currency = checkUserFiatType(),
                    detailsRequestDto = TransactionDetailsRequest(orderId)
                )
            CoroutineScope(Dispatchers.Main).launch {
                TransactionInfoHandler(response, this@TransferActivity).run()
            }
        }
    }

    /**
     * Asks whether to open the transaction. Choice 1 opens TransactionActivity in place of this
     * screen, but only if transaction is already set. Any other choice closes the screen. Without
     * a parent activity no dialog is shown.
     */
    private fun showAlert() {
        val alert = parentActivity?.let {
            AlertsCreator.createTeegraOperationProceedDialog(it) { res ->
                if (res == 1) {
                    transaction?.let {
                        presentFragment(TransactionActivity(it), true)
                    }
                } else {
                    finishFragment()
                }
            }
        } ?: return
        showDialog(alert.create())
    }

    /**
     * Starts the loading state and asks the server about auto-gas for this token.
     * AutoGasResponseHandler picks the next step on the main thread.
     */
    private fun performAutoGasRequest(slug: String) {
        isSendButtonLoading(true)
        ioScope.launch {
            val response = HttpClient
                .client
                .tokenTransferCheckAutoGas(
                    uid = userConfig.clientUserId,
                    tokenAutoGasRequest = CheckTransferAutoGasRequest(slug)
                )
            CoroutineScope(Dispatchers.Main).launch {
                AutoGasResponseHandler(response, this@TransferActivity).run()
            }
        }
    }

    /**
     * The send button path: a code check under the TRANSFER route must pass before the auto-gas
     * request runs.
     */
    private fun transferClicked() {
        val tokenSlug = token?.slug
        if (tokenSlug == null) {
            toast(BaseViewModel.errorMessage)
            return
        }
        presentFragment(CheckCodeActivity(CheckCodeRoutes.TRANSFER) {
            performAutoGasRequest(tokenSlug)
        })
    }

    /**
     * The sheet is dismissed before confirmTransfer shows its own dialog.
     */
    private fun bottomSheetButtonClicked(id: String?, sum: String?) {
        bottomSheet?.dismiss()
        confirmTransfer(id, sum)
    }

    /**
     * Without an order id it only shows an error. Otherwise it shows the alert and starts the
     * detail lookup that fills transaction. Then it stores a payment check and starts the transfer
     * through the use case.
     */
    private fun confirmTransfer(id: String?, sum: String?) {
        if (id == null) {
            toast(BaseViewModel.errorMessage + " orderId is null")
            return
        }
        showAlert()
        checkTransactionInfo(id)

        // The contact is labelled "@username" when there is one, else "first last" when both
        // exist, else the first name. Without a user this gives null, and the entity stores "".
        val userFullName = if (!user?.username.isNullOrEmpty()) {
            "@${user?.username}"
        } else {
            when {
                user?.first_name != null && user?.last_name != null -> "${user?.first_name} ${user?.last_name}"
                else -> user?.first_name
            }
        }

        // peerUserId is 0 for an address transfer, and createdDate holds Unix seconds as a string.
        val entity = PaymentCheckEntity(
            id = id,
            isSuccess = false,
            ownerUserId = userConfig.clientUserId,
            peerUserId = user?.id ?: 0L,
            transferAmount = sum ?: "",
            transferAddress = userFullName ?: "",
            tokenName = token?.name ?: "",
            tokenCurrency = token?.currency ?: "",
            tokenIcon = token?.icon ?: "",
            createdDate = (System.currentTimeMillis() / 1000).toString(),
        )
        // The payment check is skipped only when test mode is available and the local flag
        // tonWalletDontSendPaymentChecks is set.
        if (
            !TestModeInteractor.isTestModeAvailable()
            || !LocalStorage.takeBool("tonWalletDontSendPaymentChecks")
        ) {
            RepositoryServiceLocator.paymentCheckRepo.transferConfirmed(
                userConfig.clientUserId,
                entity
            )
        }
        // The sum is sent as one string, amount then currency, for example "10 TON".
        UseCaseServiceLocator.transferUseCase.transfer(
            clientId = userConfig.clientUserId,
            orderId = id,
            sum = "$sum ${token?.currency}"
        )
    }


    /**
     * Enabling also sets the click listener again, and disabling swaps in a no-op one, so the
     * button cannot start a transfer even if isEnabled is later set back to true.
     */
    fun setTransferButtonEnabledState(enabled: Boolean) {
        sendButton?.isEnabled = enabled
        if (enabled) {
            sendButton?.apply {
                background = Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
                    Theme.getColor(Theme.key_featuredStickers_addButton),
                    Theme.getColor(Theme.key_featuredStickers_addButtonPressed)
                )
            }
            sendButton?.setOnClickListener {
                transferClicked()
            }
        } else {
            sendButton?.apply {
                background = Theme.createSimpleSelectorRoundRectDrawable(
                    AndroidUtilities.dp(4f),
                    context.resources.getColor(R.color.swap_button_disabled),
                    context.resources.getColor(R.color.swap_button_disabled)
                )
            }
            sendButton?.setOnClickListener { }
        }
    }

    /**
     * Back (-1) closes the screen. Sub-item 1, under the overflow item 10, opens the transaction
     * history.
     */
    private fun createActionBar() {
        actionBar?.apply {
            setBackButtonImage(R.drawable.ic_ab_back)
            setAllowOverlayTitle(true)
            setTitle(LocaleController.getString("TonTitleTransfer", R.string.TonTitleTransfer))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    when (id) {
                        -1 -> finishFragment()
                        1 -> presentFragment(TransactionHistoryActivity())
                    }
                }
            })
        }
        otherItem = actionBar.createMenu().addItem(10, R.drawable.ic_ab_other).apply {
            contentDescription =
                LocaleController.getString("AccDescrMoreOptions", R.string.AccDescrMoreOptions)
            addSubItem(
                1,
                R.drawable.ic_ton_user_settings_day,
                LocaleController.getString(
                    "TonMenuOptionStory",
                    R.string.TonMenuOptionStory
                )
            )
        }
    }

    /**
     * Lists the colour keys the theme engine applies to the root, the action bar and the four
     * input fields when the theme changes.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        return arrayListOf<ThemeDescription>().apply {
            add(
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
            add(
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
            add(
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
            add(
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
            add(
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

            add(
                ThemeDescription(
                    walletAddressEdit,
                    ThemeDescription.FLAG_TEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            add(
                ThemeDescription(
                    walletAddressEdit,
                    ThemeDescription.FLAG_HINTTEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteHintText
                )
            )
            add(
                ThemeDescription(
                    walletAddressEdit,
                    ThemeDescription.FLAG_HINTTEXTCOLOR or ThemeDescription.FLAG_PROGRESSBAR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlueHeader
                )
            )
            add(
                ThemeDescription(
                    walletAddressEdit,
                    ThemeDescription.FLAG_CURSORCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )

            add(
                ThemeDescription(
                    countTonEdit,
                    ThemeDescription.FLAG_TEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            add(
                ThemeDescription(
                    countTonEdit,
                    ThemeDescription.FLAG_HINTTEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteHintText
                )
            )
            add(
                ThemeDescription(
                    countTonEdit,
                    ThemeDescription.FLAG_BACKGROUNDFILTER,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteInputField
                )
            )
            add(
                ThemeDescription(
                    countTonEdit,
                    ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteInputFieldActivated
                )
            )

            add(
                ThemeDescription(
                    countRoubleEdit,
                    ThemeDescription.FLAG_TEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            add(
                ThemeDescription(
                    countRoubleEdit,
                    ThemeDescription.FLAG_HINTTEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteHintText
                )
            )
            add(
                ThemeDescription(
                    countRoubleEdit,
                    ThemeDescription.FLAG_BACKGROUNDFILTER,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteInputField
                )
            )
            add(
                ThemeDescription(
                    countRoubleEdit,
                    ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteInputFieldActivated
                )
            )

            add(
                ThemeDescription(
                    commentEdit,
                    ThemeDescription.FLAG_TEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteBlackText
                )
            )
            add(
                ThemeDescription(
                    commentEdit,
                    ThemeDescription.FLAG_HINTTEXTCOLOR,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteHintText
                )
            )
            add(
                ThemeDescription(
                    commentEdit,
                    ThemeDescription.FLAG_BACKGROUNDFILTER,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteInputField
                )
            )
            add(
                ThemeDescription(
                    commentEdit,
                    ThemeDescription.FLAG_BACKGROUNDFILTER or ThemeDescription.FLAG_DRAWABLESELECTEDSTATE,
                    null,
                    null,
                    null,
                    null,
                    Theme.key_windowBackgroundWhiteInputFieldActivated
                )
            )
        }
    }

    companion object {
        /**
         * Amounts at or below this value are rejected in validateRequest. The same value appears
         * in the minimum-sum label, written with toPlainString.
         */
        private val MIN_TRANSFER_SUM = BigDecimal("0.00015")
    }
}
