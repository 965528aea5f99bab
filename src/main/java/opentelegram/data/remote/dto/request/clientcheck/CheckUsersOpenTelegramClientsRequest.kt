/*
 * Request body wrapping a list of Long user ids to be checked.
 */
package opentelegram.data.remote.dto.request.clientcheck

data class CheckUsersOpenTelegramClientsRequest(
    private val uids: List<Long>,
)
