/*
 * Sealed parent of every row model that TokenAdapter can display.
 */
package opentelegram.presentation.userArea.tokens.adapter

sealed class TokenAdapterModel
