/*
 * Singleton row model that TokenAdapter binds to the empty-list holder.
 */
package opentelegram.presentation.userArea.tokens.adapter

object TokenAdapterListEmptyModel : TokenAdapterModel()
