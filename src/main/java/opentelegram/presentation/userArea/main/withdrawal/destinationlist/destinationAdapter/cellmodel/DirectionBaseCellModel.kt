/*
 * Sealed parent for direction list row models, which DirectionCellModel extends.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel

sealed class DirectionBaseCellModel
