package opentelegram.presentation.userArea.main.withdrawal.destinationlist.destinationAdapter.cellmodel

/**
 * Currency title row shown above the directions of that currency.
 */
data class DirectionTitleModel(
    val title: String
) : DirectionBaseCellModel()
