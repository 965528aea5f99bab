/*
 * Row model for one withdrawal direction. Every field is nullable, so the cell must cope with a
 * missing name or icon.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel

import opentelegram.utils.FiatType

data class DirectionCellModel(
    val id: String?,
    val name: String?,
    val icon: String?,
    val currency: FiatType?
) : DirectionBaseCellModel()
