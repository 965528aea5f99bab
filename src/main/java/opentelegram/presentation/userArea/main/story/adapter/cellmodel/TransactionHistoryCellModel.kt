/*
 * Holds the data for one transaction-history row as a data class in the sealed holder hierarchy,
 * so equality and copies come from these fields; the destination-side fields, currency and slug
 * may be null.
 */
package opentelegram.presentation.userArea.main.story.adapter.cellmodel

import opentelegram.presentation.userArea.main.transfer.adapter.TransactionType

data class TransactionHistoryCellModel(
    val id: String,
    val destinationToken: String?,
    val destinationAmount: String?,
    val destinationAmountFiat: String?,
    val sourceWallet: String,
    val destinationWallet: String?,
    val currency: String?,
    val tokenSlug: String?,
    val tokenAmount: String,
    val tokenFiatAmount: String,
    val tokenCurrency: String,
    val transferType: TransactionType
) : TransactionHistoryHolder()
