/*
 * One fiat currency entry: type, display name and mutable selected flag.
 */
package opentelegram.presentation.userArea.main.selectfiat

import opentelegram.utils.FiatType

data class FiatCurrencyModel(
    val type: FiatType,
    val name: String,
    var isSelected: Boolean,
)
