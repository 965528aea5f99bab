package opentelegram.data.local.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id of a deposit whose payment the user has not confirmed to the server yet.
 */
@Entity(tableName = "depositConfirmationTable")
data class DepositConfirmationEntity(
    @PrimaryKey
    val id: String
)
