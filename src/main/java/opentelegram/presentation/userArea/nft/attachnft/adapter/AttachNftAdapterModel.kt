/*
 * Sealed root of the row models, which keeps the adapter's type checks exhaustive.
 */
package opentelegram.presentation.userArea.nft.attachnft.adapter

sealed class AttachNftAdapterModel
