package opentelegram.presentation.userArea.main.story.adapter.cellmodel

/**
 * A date header row in a history list.
 */
data class TransactionHistoryTitleModel(
    val title: String
) : TransactionHistoryHolder()
