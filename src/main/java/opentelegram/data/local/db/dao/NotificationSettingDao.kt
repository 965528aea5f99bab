/*
 * Saves and looks up notification settings keyed by userId. Saving goes through upsert, which
 * inserts a new row or updates the existing one.
 */
package opentelegram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import opentelegram.data.local.db.entity.NotificationSettingEntity

@Dao
interface NotificationSettingDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(setting: NotificationSettingEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(setting: NotificationSettingEntity)

    @Transaction
    fun upsert(setting: NotificationSettingEntity) {
        // Insert returns -1 only when the row already exists, and only then is update called. Both
        // steps run in one transaction.
        insert(setting).let { insertResult -> if (insertResult == -1L) update(setting) }
    }

    /**
     * Returns null when no row matches. Because of LIKE, % or _ in id act as wildcards.
     */
    @Query("SELECT * FROM notificationTable WHERE userId LIKE :id")
    fun getById(id: String): NotificationSettingEntity?

}
