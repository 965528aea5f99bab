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
    fun insert(user: PaymentCheckEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(user: PaymentCheckEntity)

    /**
     * A clashing id makes the insert return -1, and the existing row is then overwritten. The
     * whole step runs in one transaction.
     */
    @Transaction
    fun upsert(user: PaymentCheckEntity) {
        insert(user).let { insertResult -> if (insertResult == -1L) update(user) }
    }

    /**
     * Returns an empty list when this owner has no stored checks.
     */
    @Query("SELECT * FROM paymentCheckTable where ownerUserId LIKE :ownerUserId")
    fun getAllByUserOwnerId(ownerUserId: Long): List<PaymentCheckEntity>

    @Query("DELETE FROM paymentCheckTable WHERE id LIKE :id")
    fun deleteById(id: String)
}
