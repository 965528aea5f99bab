/*
 * Declares a Room DAO interface with no methods or queries.
 */
package opentelegram.data.local.db.dao

import androidx.room.Dao

@Dao
interface UserWalletDao
