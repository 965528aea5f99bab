/*
 * Picks which flow a tapped direction opens: deposit or withdrawal.
 */
package opentelegram.presentation.userArea.main.withdrawal.destinationlist

enum class DirectionListType {
    DEPOSIT,
    WITHDRAWAL
}
