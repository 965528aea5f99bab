/*
 * Saves payment checks through an insert-or-update, lists them by owner user, and deletes them by
 * id.
 */
package opentelegram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import opentelegram.data.local.db.entity.PaymentCheckEntity

@Dao
interface PaymentCheckDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(check: PaymentCheckEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(check: PaymentCheckEntity)

    @Transaction
    fun upsert(check: PaymentCheckEntity) {
        // Same insert-then-update pattern: update runs only when insert reports -1 for an existing
        // id.
        insert(check).let { insertResult -> if (insertResult == -1L) update(check) }
    }

    /**
     * LIKE compares the text forms, so with a Long argument it selects the same rows as equality.
     */
    @Query("SELECT * FROM paymentCheckTable where ownerUserId LIKE :ownerUserId")
    fun getAllByUserOwnerId(ownerUserId: Long): List<PaymentCheckEntity>

    /**
     * Does nothing when no id matches. % or _ in id act as wildcards.
     */
    @Query("DELETE FROM paymentCheckTable WHERE id LIKE :id")
    fun deleteById(id: String)
}
