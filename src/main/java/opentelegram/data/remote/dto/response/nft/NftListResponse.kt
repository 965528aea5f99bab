/*
 * Wraps a list of NftResponse items and converts it to the NftDto list used by the client screen.
 */
package opentelegram.data.remote.dto.response.nft

import opentelegram.presentation.userArea.nft.NftDto

data class NftListResponse(
    val items: List<NftResponse>? = null,
) {
    fun toClientDto(): List<NftDto> {
        // A null items list gives an empty list, and each null field becomes an empty string;
        // price and currency are not carried over.
        return items?.map {
            NftDto(
                id = it.id ?: "",
                name = it.name ?: "",
                desc = it.description ?: "",
                imageRes = it.imageUrl ?: ""
            )
        } ?: emptyList()
    }
}
