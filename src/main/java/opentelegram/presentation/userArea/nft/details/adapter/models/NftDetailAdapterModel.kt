/*
 * Common sealed parent for every row model in the NFT details list.
 */
package opentelegram.presentation.userArea.nft.details.adapter.models

sealed class NftDetailAdapterModel
