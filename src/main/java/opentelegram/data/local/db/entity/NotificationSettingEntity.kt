package opentelegram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row for an id means push notifications were already turned on once for it.
 */
@Entity(tableName = "notificationTable")
data class NotificationSettingEntity(
    @PrimaryKey
    val id: String
)
