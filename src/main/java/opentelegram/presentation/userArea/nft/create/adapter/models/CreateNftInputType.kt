/*
 * The fields an NFT creation input row can stand for: name, description, price.
 */
package opentelegram.presentation.userArea.nft.create.adapter.models

enum class CreateNftInputType {
    NAME,
    DESC,
    PRICE,
}
