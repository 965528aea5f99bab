/*
 * Saves lists of users through a per-item insert-or-update and reads back every stored user.
 */
package opentelegram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import opentelegram.data.local.db.entity.TonUserEntity

@Dao
interface TonUserDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(entity: TonUserEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: TonUserEntity)

    /**
     * All items share one transaction. An item whose id already exists is updated in place, and an
     * empty list does nothing.
     */
    @Transaction
    fun upsertList(userList: List<TonUserEntity>) {

        userList.forEach { tonUserEntity ->
            insert(tonUserEntity).let { insertResult ->
                if (insertResult == -1L) update(tonUserEntity)
            }
        }
    }

    @Query("SELECT * FROM tonUserTable")
    fun getAll(): List<TonUserEntity>

}
