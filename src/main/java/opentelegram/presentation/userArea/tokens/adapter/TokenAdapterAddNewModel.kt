/*
 * Singleton row model for the add-new button in the token list.
 */
package opentelegram.presentation.userArea.tokens.adapter

object TokenAdapterAddNewModel : TokenAdapterModel()
