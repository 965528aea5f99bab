/*
 * Stores and reads pin rows keyed by a Long id. Writes go through an upsert that inserts first and
 * updates if the row exists.
 */
package opentelegram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import opentelegram.data.local.db.entity.PinEntity

@Dao
interface PinDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(pin: PinEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(pin: PinEntity)

    @Transaction
    fun upsert(pin: PinEntity) {
        insert(pin).let { insertResult -> if (insertResult == -1L) update(pin) }
    }

    /**
     * Uses exact equality and returns null when no pin row has this id.
     */
    @Query("SELECT * FROM pinTable WHERE id = :id")
    fun getById(id: Long): PinEntity?

}
