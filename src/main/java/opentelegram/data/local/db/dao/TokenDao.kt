/*
 * Writes batches of token rows keyed by the pair (userId, tokenId), and reads them for one user or
 * for one token of a user.
 */
package opentelegram.data.local.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

import opentelegram.data.local.db.entity.TokenEntity

@Dao
interface TokenDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(entity: TokenEntity): Long

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(entity: TokenEntity)

    /**
     * The whole list is written in one transaction, so a failure rolls back every element. A row
     * updates instead of inserting only when its (userId, tokenId) pair already exists. An empty
     * list writes nothing.
     */
    @Transaction
    fun upsertList(tokens: List<TokenEntity>) {
        tokens.forEach { tokenEntity ->
            insert(tokenEntity).let { insertResult -> if (insertResult == -1L) update(tokenEntity) }
        }
    }

    /**
     * Returns null when nothing matches. tokenId is compared with LIKE, so % or _ in it act as
     * wildcards.
     */
    @Query("SELECT * FROM tokenTable WHERE userId LIKE :uid AND tokenId LIKE :tokenId")
    fun getByTokenId(tokenId: String, uid: Long): TokenEntity?

    @Query("SELECT * FROM tokenTable WHERE userId LIKE :uid")
    fun getAllByUid(uid: Long): List<TokenEntity>

}
