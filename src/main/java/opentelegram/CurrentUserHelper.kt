/*
 * Process-wide state: a nullable current user id and concurrent per-user flags.
 */
package opentelegram

import java.util.concurrent.ConcurrentHashMap

object CurrentUserHelper {
    var id: Long? = null
    val walletReadyUsers = ConcurrentHashMap<Long, Boolean>()
}
