/*
 * Maps the withdrawal response type FiatDirection to the list row model and back. It copies id,
 * name, icon and currency field for field, so a tapped row can become a FiatDirection again.
 */
@file:JvmName("DirectionBaseCellModelKt")

package opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel

import opentelegram.data.remote.dto.response.withdrawal.FiatDirection

fun FiatDirection.toDirectionCellModel(): DirectionCellModel {
    return DirectionCellModel(
        id = this.id,
        name = this.name,
        icon = this.icon,
        currency = this.currency
    )
}

fun DirectionCellModel.toFiatDirection(): FiatDirection {
    return FiatDirection(
        id = this.id,
        name = this.name,
        icon = this.icon,
        currency = this.currency
    )
}
