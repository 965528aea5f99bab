package opentelegram.presentation.userArea.main.story.transaction

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.haroldadmin.cnradapter.NetworkResponse

import java.math.RoundingMode
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import opentelegram.data.RateUtils
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.TransactionDetailsRequest
import opentelegram.data.remote.dto.response.TransactionResponse
import opentelegram.presentation.base.BaseTonWalletFragment
import opentelegram.presentation.base.BaseViewModel
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryCellModel
import opentelegram.presentation.userArea.main.transfer.adapter.TransactionType
import opentelegram.utils.checkUserFiatSign
import opentelegram.utils.checkUserFiatType
import opentelegram.utils.isDarkTheme

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.browser.Browser
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.ActionBar.ThemeDescription
import org.telegram.utils.toast

/**
 * Detail screen for one transaction. The history cell model passed in supplies the type, wallets,
 * currencies, id and token slug. The server response fetched in checkTransactionInfo supplies the
 * amounts, fees, date, status, link and comment, which applyInfo then writes into the views.
 */
class TransactionActivity(
    private val transaction: TransactionHistoryCellModel
) : BaseTonWalletFragment() {

    /**
     * View references stay null until createView looks them up in the inflated layout. Every later
     * write uses a safe call, so a missing id in the layout only skips that field.
     */
    private var typeIcon: ImageView? = null
    private var amountCryptText: TextView? = null
    private var amountFiatText: TextView? = null
    private var amountCryptSecondText: TextView? = null
    private var amountFiatSecondText: TextView? = null
    private var statusTitleText: TextView? = null
    private var statusText: TextView? = null
    private var senderTitleText: TextView? = null
    private var senderText: TextView? = null
    private var receiverTitleText: TextView? = null
    private var receiverText: TextView? = null
    private var dateTitleText: TextView? = null
    private var dateText: TextView? = null
    private var gasTitleText: TextView? = null
    private var gasText: TextView? = null
    private var gasFiatText: TextView? = null
    private var commissionTitleText: TextView? = null
    private var commissionText: TextView? = null
    private var commissionFiatText: TextView? = null
    private var txIdTitleText: TextView? = null
    private var txIdText: TextView? = null
    private var commentTitleText: TextView? = null
    private var commentText: TextView? = null
    private var commentDivider: View? = null
    private var watchDetailsText: TextView? = null

    private val viewModel = TransactionViewModel()

    /**
     * Order matters here: the action bar is set up first, then all views are looked up, then
     * initView applies the fixed labels and colours, and only then is the request started. Its
     * result lands in applyInfo, which expects the views to be in place already.
     */
    override fun createView(context: Context): View {
        createActionBar()
        fragmentView = FrameLayout(context)
        fragmentView.setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }
        // The FrameLayout is passed only as the parent for layout parameters (attachToRoot is
        // false). The inflated layout replaces it as fragmentView, and that inflated layout is
        // what the method returns.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.f_transaction, fragmentView as FrameLayout, false)
        typeIcon = fragmentView?.findViewById(R.id.transactionTypeIcon)
        amountCryptText = fragmentView?.findViewById(R.id.transactionTextSum)
        amountFiatText = fragmentView?.findViewById(R.id.transactionTextSumFiat)
        amountCryptSecondText = fragmentView?.findViewById(R.id.transactionTextSumSecond)
        amountFiatSecondText = fragmentView?.findViewById(R.id.transactionTextSumFiatSecond)
        statusTitleText = fragmentView?.findViewById(R.id.transactionTextStatusTitle)
        statusText = fragmentView?.findViewById(R.id.transactionTextStatus)
        senderTitleText = fragmentView?.findViewById(R.id.transactionTextSenderTitle)
        senderText = fragmentView?.findViewById(R.id.transactionTextSender)
        receiverTitleText = fragmentView?.findViewById(R.id.transactionTextReceiverTitle)
        receiverText = fragmentView?.findViewById(R.id.transactionTextReceiver)
        dateTitleText = fragmentView?.findViewById(R.id.transactionTextDateTitle)
        dateText = fragmentView?.findViewById(R.id.transactionTextDate)
        gasTitleText = fragmentView?.findViewById(R.id.transactionTextGasTitle)
        gasText = fragmentView?.findViewById(R.id.transactionTextGas)
        gasFiatText = fragmentView?.findViewById(R.id.transactionTextGasFiat)
        commissionTitleText = fragmentView?.findViewById(R.id.transactionTextCommissionTitle)
        commissionText = fragmentView?.findViewById(R.id.transactionTextCommission)
        commissionFiatText = fragmentView?.findViewById(R.id.transactionTextCommissionFiat)
        txIdTitleText = fragmentView?.findViewById(R.id.transactionTextTxIdTitle)
        txIdText = fragmentView?.findViewById(R.id.transactionTextTxId)
        commentTitleText = fragmentView?.findViewById(R.id.transactionTextCommentTitle)
        commentText = fragmentView?.findViewById(R.id.transactionTextComment)
        commentDivider = fragmentView?.findViewById(R.id.transactionDividerTxId)
        watchDetailsText = fragmentView?.findViewById(R.id.transactionTextWatchDetails)
        initView()
        checkTransactionInfo()
        return fragmentView
    }

    /**
     * Fetches the full record for this transaction and hands it to applyInfo. If the cell model
     * has no token slug, it returns before any request, so the screen keeps only the static labels
     * from initView.
     */
    private fun checkTransactionInfo() {
        Log.e("TAGTAG", "checkTransactionInfo: 1", )
        val slug = transaction.tokenSlug ?: return
        Log.e("TAGTAG", "checkTransactionInfo: 2", )
        // The request runs in ioScope, off the main thread. It sends the user id, the token slug,
        // the user's fiat type and the transaction id.
        ioScope.launch {
            val response = HttpClient.client.checkTransactionDetails(
                uid = userConfig.clientUserId,
                token = slug,
                currency = checkUserFiatType(),
                detailsRequestDto = TransactionDetailsRequest(transactionId = transaction.id)
            )
            Log.e("TAGTAG", "checkTransactionInfo: 3", )
            // Results are applied to the views on the main thread
            CoroutineScope(Dispatchers.Main).launch {
                // Each NetworkResponse case is handled: a success fills the screen, and each
                // failure kind shows its own toast from BaseViewModel. No other state changes on
                // failure.
                when (response) {
                    is NetworkResponse.Success -> {
                        applyInfo(response.body)
                    }
                    is NetworkResponse.ServerError -> toast(
                        this@TransactionActivity,
                        BaseViewModel.serverNotRespondMessage
                    )
                    is NetworkResponse.NetworkError -> toast(
                        this@TransactionActivity,
                        BaseViewModel.connectionErrorMessage
                    )
                    is NetworkResponse.UnknownError -> toast(
                        this@TransactionActivity,
                        BaseViewModel.unknownErrorMessage
                    )
                }
            }
        }
    }

    /**
     * Builds the commission text from a numeric string plus its currency. If the value is null or
     * does not parse as a BigDecimal, the result is an empty string. For example, "0.0015" with
     * currency "TON" becomes the formatted plain number (8 digits requested) followed by " TON". A
     * null currency is appended as the text "null".
     */
    private fun prepareCommission(value: String?, currency: String?): String {
        return if (value?.toBigDecimalOrNull()?.toPlainString() != null) {
            RateUtils.formatPlainString(
                value = value.toBigDecimalOrNull()?.toPlainString() ?: return "",
                digitCount = 8
            ) + " " + currency
        } else {
            ""
        }
    }

    /**
     * Expects text in the form date, "T", time, such as yyyy-MM-ddTHH:mm:ss…. The date part has
     * its dashes turned into dots, and only the first five characters after "T" (HH:mm) are kept,
     * so seconds and any offset are dropped. The result is parsed with pattern "uuuu.MM.dd HH:mm",
     * read as UTC, moved to the device time zone and formatted back with the same pattern. Text
     * that does not fit the pattern makes LocalDateTime.parse throw DateTimeParseException.
     */
    private fun prepareDate(inputDate: String): String {
        val formatter = DateTimeFormatter.ofPattern("uuuu.MM.dd HH:mm", Locale.getDefault())
        val result = LocalDateTime.parse(
            inputDate.substringBefore("T").replace("-", ".") + " " + inputDate.substringAfter(
                "T"
            ).take(5), formatter
        )
        return result.atOffset(ZoneOffset.UTC).atZoneSameInstant(ZoneId.systemDefault()).format(
            formatter
        )
    }

    /**
     * Runs on the main thread. It fills every value view from the response together with the cell
     * model. Views whose value is missing from the response are left as initView and the layout
     * set them.
     */
    internal fun applyInfo(response: TransactionResponse) {
        Log.e("TAGTAG", "applyInfo: " )
        // Only RECEIVE and DEPOSIT count as income and get a "+" prefix. Every other type, SWAP
        // included, gets an empty prefix.
        val isIncome =
            transaction.transferType == TransactionType.RECEIVE
                    ||
                    transaction.transferType == TransactionType.DEPOSIT
        val plus = if (isIncome) "+" else ""
        // This when has no else branch, so it must list every TransactionType; adding a value to
        // that enum requires a new icon mapping here.
        val icon = when(transaction.transferType) {
            TransactionType.TRANSFER -> R.drawable.ic_ton_transaction_transfer
            TransactionType.RECEIVE -> R.drawable.ic_ton_transaction_transfer_receive
            TransactionType.DEPOSIT -> R.drawable.ic_ton_transaction_deposit
            TransactionType.WITHDRAWAL -> R.drawable.ic_ton_transaction_withdrawal
            TransactionType.SWAP -> R.drawable.ic_ton_transaction_swap
            TransactionType.IN_PROGRESS -> R.drawable.ic_ton_transaction_in_progress
            TransactionType.TRANSACTION_ERROR,
            TransactionType.SWAP_ERROR -> R.drawable.ic_ton_transaction_error
        }
        typeIcon?.setImageResource(icon)
        // The crypto amount is formatted with 8 digits requested and the fiat amount with 3. A
        // null fiat amount is passed on as an empty string.
        val formattedAmount = RateUtils.formatPlainString(
            value = response.amount,
            digitCount = 8
        )
        val formattedFiatAmount = RateUtils.formatPlainString(
            value = response.fiatAmount ?: "",
            digitCount = 3
        )
        // A swap shows two amount lines: the spent amount and the received amount. The sender and
        // receiver rows show the source currency and the destination token instead of wallet
        // addresses.
        if (transaction.transferType == TransactionType.SWAP) {
            senderTitleText?.text =
                LocaleController.getString("TonHintReceiverSwap", R.string.TonHintReceiverSwap)
            receiverTitleText?.text =
                LocaleController.getString("TonHintSenderSwap", R.string.TonHintSenderSwap)
            senderText?.text = transaction.currency
            receiverText?.text = transaction.destinationToken
            amountCryptSecondText?.visibility = View.VISIBLE
            amountFiatSecondText?.visibility = View.VISIBLE
            val formattedDestinationAmount = RateUtils.formatPlainString(
                value = response.destinationAmount ?: "",
                digitCount = 8
            )
            val formattedDestinationFiatAmount = RateUtils.formatPlainString(
                value = response.destinationAmountFiat ?: "",
                digitCount = 3
            )
            // Since plus is always empty for SWAP, the first line reads "-" + amount + source
            // currency and the second reads "+" + destination amount + destination token. For
            // example, swapping 10 of one token for 25 of another shows "-10 …" and "+25 …".
            amountCryptText?.text = "-" + plus + formattedAmount + " " + transaction.currency
            amountFiatText?.text = formattedFiatAmount + " " + checkUserFiatSign()
            amountCryptSecondText?.text = "+" + plus + formattedDestinationAmount + " " + response.destinationToken
            amountFiatSecondText?.text = formattedDestinationFiatAmount + " " + checkUserFiatSign()
            // The swap colours set here override the colour that initView set earlier for these
            // two views.
            amountCryptText?.setTextColor(
                fragmentView.context.resources.getColor(
                    R.color.color_transaction_swap_first_amount
                )
            )
            amountCryptSecondText?.setTextColor(
                fragmentView.context.resources.getColor(
                    R.color.color_transaction_swap_second_amount
                )
            )
        } else {
            // Wallet addresses are cut to their first 18 characters and "..." is appended. A null
            // receiver wallet leaves the receiver text null, while a null sender wallet produces
            // the text "null...".
            senderText?.text = transaction.sourceWallet?.take(18) + "..."
            receiverText?.text = transaction.destinationWallet?.take(18)?.plus("...")
            // For non-swap types, the crypto amount uses the cell model's tokenCurrency rather
            // than its currency, and the second amount lines keep their layout visibility.
            amountCryptText?.text = plus + formattedAmount + " " + transaction.tokenCurrency
            amountFiatText?.text = formattedFiatAmount + " " + checkUserFiatSign()
        }

        dateText?.text = prepareDate(response.created)
        txIdText?.text = response.id
        commissionText?.text = prepareCommission(
            value = response.commission,
            currency = response.commissionCurrency
        )
        // Missing gas or gas currency becomes an empty string around the space, so the view shows
        // a single space when both are null.
        gasText?.text = "${response.gas ?: ""} ${response.gas_currency ?: ""}"
        val linkUrl = response.link_url

        // The button background is chosen once, here, from the current theme. It is not updated by
        // getThemeDescriptions.
        watchDetailsText?.setBackgroundResource(
            if (isDarkTheme()) R.drawable.round_corner_ton_button_background_night
            else R.drawable.round_corner_ton_button_background
        )
        // The details button is shown only when success is exactly true and a link is present. A
        // null or false success hides it even when a link exists.
        watchDetailsText?.visibility =
            if (response.success == true && response.link_url != null) View.VISIBLE else View.GONE

        // The link title is appended as is, so a null title shows as the text "null" after the
        // label.
        watchDetailsText?.text = LocaleController.getString(
            "TonHintWatchBscscanDetails",
            R.string.TonHintWatchBscscanDetails
        ) + " " + response.link_title

        // The click listener is attached only when a link exists. It opens the link in the browser
        // using the clicked view's context.
        if (linkUrl != null) {
            watchDetailsText?.setOnClickListener {
                Browser.openUrl(it.context, linkUrl)
            }
        }
        // Only the exact strings SUCCESS, FAIL and IN_PROCESS map to localized labels. Any other
        // status, or null, leaves the status empty.
        statusText?.text = when (response.status) {
            "SUCCESS" -> LocaleController.getString(
                "TonHintTransactionStatusSuccess",
                R.string.TonHintTransactionStatusSuccess
            )
            "FAIL" -> LocaleController.getString(
                "TonHintTransactionStatusFail",
                R.string.TonHintTransactionStatusFail
            )
            "IN_PROCESS" -> LocaleController.getString(
                "TonHintTransactionStatusInProgress",
                R.string.TonHintTransactionStatusInProgress
            )
            else -> ""
        }

        // When the gas fiat amount is null, the view keeps its layout text. A value that does not
        // parse as a number is written as "(null" followed by the fiat sign and ")".
        val gasFiatAmount = response.gas_fiat_amount
        if (gasFiatAmount != null) {
            val gasFiatPrepared = gasFiatAmount.toBigDecimalOrNull()?.toPlainString()
            gasFiatText?.text = "(" + gasFiatPrepared + " " + checkUserFiatSign() + ")"
        }

        // The fiat value of the commission is worked out at the operation's own rate (its fiat
        // amount over its amount), so it is set only when the commission parses as a number in the
        // operation's currency and both amounts parse, and it is shown with at most 2 digits.
        val commissionPrepared = response.commission?.toBigDecimalOrNull()
            ?.takeIf { response.commissionCurrency == transaction.tokenCurrency }?.let { commission ->
                val amount = response.amount.toBigDecimalOrNull()?.abs()?.takeIf { it.signum() != 0 }
                val fiatAmount = response.fiatAmount?.toBigDecimalOrNull()?.abs()
                if (amount == null || fiatAmount == null) null
                else commission.multiply(fiatAmount).divide(amount, 8, RoundingMode.DOWN).toPlainString()
            }
        if (commissionPrepared != null) {
            val commissionFiatPrepared =
                RateUtils.formatPlainString(value = commissionPrepared, digitCount = 2)
            commissionFiatText?.text = "(" + commissionFiatPrepared + " " + checkUserFiatSign() + ")"
        }

        val comment = response.comment
        // A null or empty comment hides the comment title, text and commentDivider together. A
        // non-empty comment is written into the text, and visibility is left as the layout sets
        // it.
        if (comment?.isEmpty() != false) {
            commentTitleText?.visibility = View.GONE
            commentText?.visibility = View.GONE
            commentDivider?.visibility = View.GONE
        } else {
            commentText?.text = response.comment
        }
    }

    /**
     * Sets the fixed row titles from LocaleController and the starting text colours. Titles and
     * fiat brackets take the hint colour from Theme, and value texts take the submenu item colour.
     * Each value view also gets Theme.key_actionBarDefaultSubtitle as its tag.
     */
    private fun initView() {
        amountCryptText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        amountCryptText?.tag = Theme.key_actionBarDefaultSubtitle
        // The fiat amount colour comes from a day or night colour resource, picked once by
        // isDarkTheme when the view is created, not from a Theme key.
        amountFiatText?.let { text ->
            text.setTextColor(
                if (isDarkTheme()) {
                    text.context.resources.getColor(R.color.transaction_text_color_night)
                } else {
                    text.context.resources.getColor(R.color.transaction_text_color_day)
                }
            )
            text.tag = Theme.key_actionBarDefaultSubtitle
        }
        amountCryptSecondText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        amountCryptSecondText?.tag = Theme.key_actionBarDefaultSubtitle
        amountFiatSecondText?.let { text ->
            text.setTextColor(
                if (isDarkTheme()) {
                    text.context.resources.getColor(R.color.transaction_text_color_night)
                } else {
                    text.context.resources.getColor(R.color.transaction_text_color_day)
                }
            )
            text.tag = Theme.key_actionBarDefaultSubtitle
        }

        statusTitleText?.text =
            LocaleController.getString("TonHintStatus", R.string.TonHintStatus)
        statusTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        statusText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        statusText?.tag = Theme.key_actionBarDefaultSubtitle

        senderTitleText?.text = LocaleController.getString("TonHintSender", R.string.TonHintSender)
        senderTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        senderText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        senderText?.tag = Theme.key_actionBarDefaultSubtitle

        receiverTitleText?.text =
            LocaleController.getString("TonHintReceiver", R.string.TonHintReceiver)
        receiverTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        receiverText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        receiverText?.tag = Theme.key_actionBarDefaultSubtitle

        dateTitleText?.text =
            LocaleController.getString("TonHintDateTime", R.string.TonHintDateTime)
        dateTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        dateText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        dateText?.tag = Theme.key_actionBarDefaultSubtitle

        gasTitleText?.text =
            LocaleController.getString("TonHintGasFee", R.string.TonHintGasFee)
        gasTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        gasText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        gasText?.tag = Theme.key_actionBarDefaultSubtitle
        gasFiatText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))

        commissionTitleText?.text =
            LocaleController.getString("TonHintCommission", R.string.TonHintCommission)
        commissionTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        commissionText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        commissionText?.tag = Theme.key_actionBarDefaultSubtitle
        commissionFiatText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))

        txIdTitleText?.text = LocaleController.getString("TonHintTxID", R.string.TonHintTxID)
        txIdTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        // The transaction id view is fixed to two lines of text.
        txIdText?.setLines(2)
        txIdText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        txIdText?.tag = Theme.key_actionBarDefaultSubtitle

        commentTitleText?.setText(
            LocaleController.getString(
                "TonHintComment",
                R.string.TonHintComment
            )
        )
        commentTitleText?.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteHintText))
        commentText?.setTextColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem))
        commentText?.tag = Theme.key_actionBarDefaultSubtitle
    }

    /**
     * Sets the back icon and the localized title. Only item id -1 finishes the fragment; any other
     * menu id is ignored. Nothing happens if actionBar is null.
     */
    private fun createActionBar() {
        actionBar?.let {
            it.setBackButtonImage(org.telegram.messenger.R.drawable.ic_ab_back)
            it.setAllowOverlayTitle(true)
            it.setTitle(LocaleController.getString("TonTitleTransaction", R.string.TonTitleTransaction))
            it.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }
    }

    /**
     * Returns five descriptions: one for the background of the current fragmentView and four for
     * the action bar's background, item colour, title colour and selector. The per-view colours
     * set in initView and applyInfo are not listed here.
     */
    override fun getThemeDescriptions(): ArrayList<ThemeDescription> {
        val themeDescriptions = ArrayList<ThemeDescription>()
        themeDescriptions.add(
            ThemeDescription(
                fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                Theme.key_windowBackgroundWhite
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null,
                Theme.key_actionBarDefault
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null,
                Theme.key_actionBarDefaultIcon
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null,
                Theme.key_actionBarDefaultTitle
            )
        )
        themeDescriptions.add(
            ThemeDescription(
                actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null,
                Theme.key_actionBarDefaultSelector
            )
        )

        return themeDescriptions
    }

    companion object
}
