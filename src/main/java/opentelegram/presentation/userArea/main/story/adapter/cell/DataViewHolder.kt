/*
 * Builds and fills one row of the transaction history list from a TransactionHistoryCellModel. The
 * constructor inflates the row layout and looks up its views once; bind then sets each visible
 * value for the model: theme-dependent background and text colors, a wallet or swap description, a
 * type label, an icon and amount color chosen by transferType, and the crypto and fiat amounts.
 * Because rows are recycled, bind writes these views on every call instead of relying on what the
 * layout started with. A tap on the row hands the bound model to onClick.
 */
package opentelegram.presentation.userArea.main.story.adapter.cell

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import opentelegram.data.RateUtils
import opentelegram.data.remote.dto.response.UserTokenResponse
import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryCellModel
import opentelegram.presentation.userArea.main.transfer.adapter.TransactionType
import opentelegram.utils.checkUserFiatType
import opentelegram.utils.isDarkTheme

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

class DataViewHolder(
    parent: ViewGroup,
    private val onClick: (TransactionHistoryCellModel) -> Unit
) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_transfer_history_data, parent, false)
) {
    /**
     * All six views are looked up once per holder and reused by every later bind.
     */
    private val root: View = itemView.findViewById(R.id.root)
    private val icon: ImageView = itemView.findViewById(R.id.itemTransferDataIcon)
    private val textType: TextView = itemView.findViewById(R.id.itemTransferDataTextType)
    private val textWallet: TextView = itemView.findViewById(R.id.itemTransferDataTextWallet)
    private val textAmountFiat: TextView = itemView.findViewById(R.id.itemTransferDataTextAmountFiat)
    private val textAmountCrypt: TextView = itemView.findViewById(R.id.itemTransferDataTextAmountCrypt)

    /**
     * token is only read for SWAP rows, to decide which side of the swap the amounts show.
     */
    fun bind(dataModel: TransactionHistoryCellModel, token: UserTokenResponse?, isEndPage: Boolean) {
        // The listener is replaced on each bind so a recycled row reports its current model, not
        // the one it showed before.
        itemView.setOnClickListener { onClick(dataModel) }
        // One day or night color serves the type label, the wallet line and the amounts of every
        // type except DEPOSIT and RECEIVE; isDarkTheme is checked again for the background.
        val textColor =
            if (isDarkTheme()) itemView.context.resources.getColor(R.color.transaction_text_color_night)
            else itemView.context.resources.getColor(R.color.transaction_text_color_day)
        val background = if (isDarkTheme()) R.drawable.transaction_history_cell_background_night
        else R.drawable.transaction_history_cell_background_day
        root.setBackgroundResource(background)
        textType.setTextColor(textColor)
        textWallet.setTextColor(textColor)
        // Addresses are cut to their first 20 characters and always followed by "...", so a
        // 48-character address shows 20 characters plus the dots, while a 10-character one shows
        // all 10 plus the dots. DEPOSIT and WITHDRAWAL use the source wallet, and every other
        // non-swap type uses the destination wallet.
        textWallet.text = when (dataModel.transferType) {
            TransactionType.SWAP -> {
                "${dataModel.currency} ${
                    LocaleController.getString(
                        "TonHintTransactionSwapTo", R.string.TonHintTransactionSwapTo
                    )
                } ${dataModel.destinationToken}"
            }

            TransactionType.DEPOSIT, TransactionType.WITHDRAWAL -> {
                "${dataModel.sourceWallet.take(20)}..."
            }

            else -> "${dataModel.destinationWallet?.take(20)}..."
        }
        // Every branch sets the label, both amount colors and the icon, so no green color or icon
        // is left over from a recycled row; only DEPOSIT and RECEIVE get green amounts, and both
        // error types share one icon.
        when (dataModel.transferType) {
            TransactionType.DEPOSIT -> {
                textType.text = LocaleController.getString(
                    "TonHintTransactionReplenish", R.string.TonHintTransactionDeposit
                )
                textAmountFiat.setTextColor(itemView.context.resources.getColor(R.color.transfer_item_green))
                textAmountCrypt.setTextColor(itemView.context.resources.getColor(R.color.transfer_item_green))
                icon.setImageResource(R.drawable.ic_ton_transaction_deposit)
            }

            TransactionType.WITHDRAWAL -> {
                textType.text = LocaleController.getString(
                    "TonHintTransactionWithdraw", R.string.TonHintTransactionWithdraw
                )
                textAmountFiat.setTextColor(textColor)
                textAmountCrypt.setTextColor(textColor)
                icon.setImageResource(R.drawable.ic_ton_transaction_withdrawal)
            }

            TransactionType.TRANSFER -> {
                textType.text = LocaleController.getString(
                    "TonHintTransactionTransfer", R.string.TonHintTransactionTransfer
                )
                textAmountFiat.setTextColor(textColor)
                textAmountCrypt.setTextColor(textColor)
                icon.setImageResource(R.drawable.ic_ton_transaction_transfer)
            }

            TransactionType.SWAP -> {
                textType.text = LocaleController.getString(
                    "TonHintTransactionSwap", R.string.TonHintTransactionSwap
                )
                textAmountFiat.setTextColor(textColor)
                textAmountCrypt.setTextColor(textColor)
                icon.setImageResource(R.drawable.ic_ton_transaction_swap)
            }

            TransactionType.RECEIVE -> {
                textType.text = LocaleController.getString(
                    "TonHintTransactionReceive", R.string.TonHintTransactionReceive
                )
                textAmountFiat.setTextColor(itemView.context.resources.getColor(R.color.transfer_item_green))
                textAmountCrypt.setTextColor(itemView.context.resources.getColor(R.color.transfer_item_green))
                icon.setImageResource(R.drawable.ic_ton_transaction_transfer_receive)
            }

            TransactionType.IN_PROGRESS -> {
                textType.text = LocaleController.getString(
                    "TonHintTransactionWaiting", R.string.TonHintTransactionWaiting
                )
                textAmountFiat.setTextColor(textColor)
                textAmountCrypt.setTextColor(textColor)
                icon.setImageResource(R.drawable.ic_ton_transaction_in_progress)
            }

            TransactionType.TRANSACTION_ERROR -> {
                textType.text = LocaleController.getString(
                    "TonHintTransactionError", R.string.TonHintTransactionError
                )
                textAmountFiat.setTextColor(textColor)
                textAmountCrypt.setTextColor(textColor)
                icon.setImageResource(R.drawable.ic_ton_transaction_error)
            }

            TransactionType.SWAP_ERROR -> {
                textType.text = LocaleController.getString(
                    "TonHintSwapError", R.string.TonHintSwapError
                )
                textAmountFiat.setTextColor(textColor)
                textAmountCrypt.setTextColor(textColor)
                icon.setImageResource(R.drawable.ic_ton_transaction_error)
            }
        }
        // Cleared first, so a recycled row without a fiat amount shows none.
        textAmountFiat.text = ""
        // Only swaps choose a sign and a side: which pair of amounts is shown depends on whether
        // the swap spent the token passed in.
        if (dataModel.transferType == TransactionType.SWAP) {
            // When the swapped-from token is the one being viewed, show the swap as outgoing
            if (token != null && token.currency == dataModel.tokenCurrency) {
                // substringAfter returns the whole string when there is no "+", so both "+12.5"
                // and "12.5" become "-12.5" followed by a space and tokenCurrency.
                textAmountCrypt.text = "-" + dataModel.tokenAmount.substringAfter("+") + " " + dataModel.tokenCurrency
                // Going through BigDecimal.toPlainString removes exponent notation before
                // formatting, so "1E+3" becomes "1000". A null or non-numeric value leaves the
                // fiat text empty.
                dataModel.tokenFiatAmount?.toBigDecimalOrNull()?.toPlainString()?.let {
                    textAmountFiat.text = "-" + RateUtils.formatPlainString(it, 2) + " " + checkUserFiatType()
                }
            } else {
                // Otherwise the swap is shown from the receiving side: the destination amount and
                // token with a "+", and the fiat value taken from destinationAmountFiat.
                textAmountCrypt.text = "+" + dataModel.destinationAmount + " " + dataModel.destinationToken
                dataModel.destinationAmountFiat?.toBigDecimalOrNull()?.toPlainString()?.let {
                    textAmountFiat.text = "+" + RateUtils.formatPlainString(it, 2) + " " + checkUserFiatType()
                }
            }
        } else {
            // Non-swap rows show tokenAmount unchanged with no sign added, so any sign comes from
            // the string itself; the fiat text follows the same BigDecimal path as the swap
            // branches, also without a sign.
            textAmountCrypt.text = dataModel.tokenAmount + " " + dataModel.tokenCurrency
            dataModel.tokenFiatAmount.toBigDecimalOrNull()?.toPlainString()?.let {
                textAmountFiat.text = RateUtils.formatPlainString(it, 2) + " " + checkUserFiatType()
            }
        }
    }
}
