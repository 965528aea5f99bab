/*
 * Request body carrying a single numeric user id, sent as uid.
 */
package opentelegram.data.remote.dto.request.clientcheck

data class CheckUserOpenTelegramClientRequest(
    val uid: Long
)
