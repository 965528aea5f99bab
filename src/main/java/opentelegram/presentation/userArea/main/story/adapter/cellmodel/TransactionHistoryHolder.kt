/*
 * Sealed root type for transaction-history list items, so their subclasses form a closed set.
 */
package opentelegram.presentation.userArea.main.story.adapter.cellmodel

sealed class TransactionHistoryHolder
