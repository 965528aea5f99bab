/*
 * Caches, per user id, the server's true or false flag in a concurrent map. The map is filled from
 * the local database and refreshed from the server. Lookups read only the map. proceedDialogs asks
 * the server on the IO scope, merges the answer and writes the whole map back to the database.
 */
package opentelegram.data.local

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.launch
import opentelegram.CurrentUserHelper
import opentelegram.data.local.db.DBProvider
import opentelegram.data.local.db.entity.TonUserEntity
import opentelegram.data.remote.HttpClient
import opentelegram.data.remote.ioScope
import opentelegram.data.remote.dto.request.clientcheck.CheckUsersOpenTelegramClientsRequest
import org.telegram.utils.callback

object TeegraUsersStorage {

    val users = ConcurrentHashMap<Long, Boolean>()

    /**
     * True once any answer is cached for the id, even false; isUserOpenTelegramClient can't tell
     * unknown from false.
     */
    fun checkUserInLocal(userId: Long) = users[userId] != null

    fun isUserOpenTelegramClient(userId: Long): Boolean {
        // Сам себя не показываем, там лишнее
        return if (userId != CurrentUserHelper.id) {
            users[userId] ?: false
        } else false
    }

    fun databaseInitialized() {
        DBProvider.tonUserDao?.getAll()?.forEach { entity ->
            users[entity.id] = entity.isTonClient
        }
    }

    fun proceedDialogs(dialogIds: List<Long>) {
        CurrentUserHelper.id?.also { currentUserId ->
            ioScope.launch {
                HttpClient.client.checkIsUsersOpenTelegramClients(
                    uid = currentUserId,
                    request = CheckUsersOpenTelegramClientsRequest(
                        uids = dialogIds,
                    )
                ).callback {
                    setOnSuccess { response ->
                        if (response.code() == 200) {
                            response.body()?.also {
                                it.forEach { (id, isUser) ->
                                    users[id] = isUser
                                }

                                // Upserts every cached entry, not only the ones just received, so
                                // the table mirrors the map.
                                DBProvider.tonUserDao?.upsertList(
                                    userList = users.map { (id, isUser) ->
                                        TonUserEntity(
                                            id = id,
                                            isTonClient = isUser,
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
