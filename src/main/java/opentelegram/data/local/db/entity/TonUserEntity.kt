/*
 * Defines one row per Long user id holding a single boolean flag.
 */
package opentelegram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tonUserTable")
data class TonUserEntity(
    @PrimaryKey
    val id: Long,
    val isTonClient: Boolean
)
