/*
 * Stores, lists and deletes deposit confirmations. Writes go through upsert, which tries an insert
 * and falls back to update when the primary key already exists.
 */
package opentelegram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import opentelegram.data.local.db.entity.DepositConfirmationEntity

@Dao
interface DepositConfirmationDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(confirmation: DepositConfirmationEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(confirmation: DepositConfirmationEntity)

    @Transaction
    fun upsert(confirmation: DepositConfirmationEntity) {
        // With IGNORE, insert returns -1 when the key is taken, so update runs only in that case.
        // @Transaction keeps both steps atomic.
        insert(confirmation).let { insertResult -> if (insertResult == -1L) update(confirmation) }
    }

    @Query("SELECT * FROM depositConfirmationTable")
    fun getAll(): List<DepositConfirmationEntity>

    /**
     * LIKE matches a pattern, so % or _ in id act as wildcards, and ASCII letters match without
     * regard to case.
     */
    @Query("DELETE FROM depositConfirmationTable WHERE id LIKE :id")
    fun deleteById(id: String)
}
