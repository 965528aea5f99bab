/*
 * Declares an empty view model class with no state or behavior.
 */
package opentelegram.presentation.userArea.main.story.transaction

class TransactionViewModel
