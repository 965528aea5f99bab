/*
 * Plain enum of eight route names with no fields or behavior of their own.
 */
package opentelegram.presentation.register.checkCode

enum class CheckCodeRoutes(
) {
    USER_AREA,
    TRANSFER_FIRST_VISIT,
    DEPOSIT,
    WITHDRAWAL,
    TRANSFER,
    SECRET_KEY,
    TRANSACTION_REPEAT,
    PROFILE_TRANSACTION
}
