/*
 * Defines one pin row per Long id. The two time strings are optional and default to null.
 */
package opentelegram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pinTable")
data class PinEntity(
    @PrimaryKey
    val id: Long,
    val pin: String,
    val lastSyncTime: String? = null,
    val lastUnsuccessfulAttemptTime: String? = null
)
