/*
 * Common sealed base for the row models of the NFT creation list.
 */
package opentelegram.presentation.userArea.nft.create.adapter.models

sealed class CreateNftAdapterModel
