/*
 * Operation the token picker serves; each value selects a different token filter.
 */
package opentelegram.presentation.userArea.main.selecttoken

enum class SelectTokenListType {
    GET,
    SEND,
    DEPOSIT,
    SWAP,
    WITHDRAW,
}
