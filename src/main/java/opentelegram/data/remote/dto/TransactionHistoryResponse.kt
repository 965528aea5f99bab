/*
 * Holds one transaction history record with all-nullable fields and turns it into a
 * TransactionHistoryCellModel for display. toAdapterModel fills missing text with empty strings
 * and derives two values: the transfer kind from parseTransferType and a signed amount from
 * convertTokenAmount, which reaches getMoneySign and so runs parseTransferType a second time. Only
 * sourceWallet and destinationWallet can be read from outside. equals, hashCode and toString all
 * cover the same sixteen fields.
 */
package opentelegram.data.remote.dto

import opentelegram.presentation.userArea.main.story.adapter.cellmodel.TransactionHistoryCellModel
import opentelegram.presentation.userArea.main.transfer.adapter.TransactionType
import opentelegram.presentation.userArea.main.transfer.adapter.TransactionType.*

class TransactionHistoryResponse {

    // A null success counts as not failed, because parseTransferType only tests for false.
    private var success: Boolean? = null
    // parseTransferType reads this last, and only IN changes the result.
    private var sendType: TransactionTransferType? = null
    private var id: String? = null
    // The value "IN_PROCESS" outranks every other field when choosing the transfer kind.
    private var status: String? = null
    // getBasicDate returns the text before the first "T". If there is no "T", the whole string
    // comes back.
    private var created: String? = null
    private var tokenSlug: String? = null

    private var token: String? = null
    private var amount: String? = null
    var sourceWallet: String? = null
        private set
    var destinationWallet: String? = null
        private set
    private var amountFiat: String? = null
    // Read only by equals, hashCode and toString. It is not passed to the cell model.
    private var comment: String? = null
    // Matched against the lowercase "withdraw", "deposit" and "swap". Any other value falls
    // through to sendType.
    private var operationType: String? = null

    private var destinationToken: String? = null
    private var destinationAmount: String? = null
    private var destinationAmountFiat: String? = null

    companion object

    fun getBasicDate(): String? =
        created?.substringBefore("T")

    // A null id, sourceWallet, token or amountFiat becomes "". The destination fields,
    // destinationWallet and tokenSlug stay nullable. token fills both currency and tokenCurrency.
    fun toAdapterModel() = TransactionHistoryCellModel(
        id = id ?: "",
        destinationToken = destinationToken,
        destinationAmount = destinationAmount,
        destinationAmountFiat = destinationAmountFiat,
        sourceWallet = sourceWallet ?: "",
        destinationWallet = destinationWallet,
        currency = token ?: "",
        tokenSlug = tokenSlug,
        tokenAmount = convertTokenAmount(),
        tokenFiatAmount = amountFiat ?: "",
        tokenCurrency = token ?: "",
        transferType = parseTransferType(),
    )

    // The first matching branch wins, so the order decides the result. A record with status
    // IN_PROCESS and success false gives IN_PROGRESS. A failed swap gives SWAP_ERROR before the
    // general error. A successful record with no known operationType and sendType OUT or null
    // gives TRANSFER.
    fun parseTransferType(): TransactionType =
        when {
            status == "IN_PROCESS" -> IN_PROGRESS
            success == false && operationType == "swap" -> SWAP_ERROR
            success == false -> TRANSACTION_ERROR
            operationType == "withdraw" -> WITHDRAWAL
            operationType == "deposit" -> DEPOSIT
            operationType == "swap" -> SWAP
            sendType == TransactionTransferType.IN -> RECEIVE
            else -> TRANSFER
        }

    // If amount is "5", a WITHDRAWAL gives "-5", a DEPOSIT gives "+5" and a SWAP_ERROR gives "5".
    // A null amount gives "".
    private fun convertTokenAmount(): String =
        if (amount == null) {
            ""
        } else {
            getMoneySign() + amount
        }

    // IN_PROGRESS, SWAP_ERROR, TRANSACTION_ERROR and any other kind fall to else and get no sign.
    private fun getMoneySign(): String =
        when (parseTransferType()) {
            TRANSFER,
            WITHDRAWAL -> "-"
            RECEIVE,
            DEPOSIT,
            SWAP -> "+"
            else -> ""
        }

    // Compares every field with ==, so two nulls count as equal. It returns false at the first
    // mismatch.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TransactionHistoryResponse) return false

        if (id != other.id) return false
        if (destinationToken != other.destinationToken) return false
        if (destinationAmount != other.destinationAmount) return false
        if (destinationAmountFiat != other.destinationAmountFiat) return false
        if (sourceWallet != other.sourceWallet) return false
        if (destinationWallet != other.destinationWallet) return false
        if (token != other.token) return false
        if (amount != other.amount) return false
        if (amountFiat != other.amountFiat) return false
        if (comment != other.comment) return false
        if (tokenSlug != other.tokenSlug) return false
        if (operationType != other.operationType) return false
        if (success != other.success) return false
        if (status != other.status) return false
        if (sendType != other.sendType) return false
        if (created != other.created) return false

        return true
    }

    // Uses the same fields as equals so that equal objects hash equally. A null field adds 0
    // before the next multiply by 31. A field added to equals must be added here too.
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (destinationToken?.hashCode() ?: 0)
        result = 31 * result + (destinationAmount?.hashCode() ?: 0)
        result = 31 * result + (destinationAmountFiat?.hashCode() ?: 0)
        result = 31 * result + (sourceWallet?.hashCode() ?: 0)
        result = 31 * result + (destinationWallet?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (amountFiat?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        result = 31 * result + (tokenSlug?.hashCode() ?: 0)
        result = 31 * result + (operationType?.hashCode() ?: 0)
        result = 31 * result + (success?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (sendType?.hashCode() ?: 0)
        result = 31 * result + (created?.hashCode() ?: 0)
        return result
    }

    // Prints every field, including comment and the raw created string.
    override fun toString(): String {
        return "TransactionHistoryResponse(id=$id, destinationToken=$destinationToken, " +
                "destinationAmount=$destinationAmount, destinationAmountFiat=$destinationAmountFiat, " +
                "sourceWallet=$sourceWallet, destinationWallet=$destinationWallet, token=$token, " +
                "amount=$amount, amountFiat=$amountFiat, comment=$comment, tokenSlug=$tokenSlug, " +
                "operationType=$operationType, success=$success, status=$status, " +
                "sendType=$sendType, created=$created)"
    }


}
