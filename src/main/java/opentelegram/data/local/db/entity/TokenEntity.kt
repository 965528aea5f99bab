/*
 * Defines a token row for one user.
 */
package opentelegram.data.local.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The primary key is the pair (userId, tokenId), not the id column, so this pair decides upsert
 * conflicts. amount, isEnabled and isAttached are vars.
 */
@Entity(tableName = "tokenTable", primaryKeys = ["userId", "tokenId"])
data class TokenEntity(
    @ColumnInfo(name = "id")
    val id: String,
    val tokenId: String,
    val userId: Long,
    val blockchain: String,
    val slug: String,
    var amount: String,
    var isEnabled: Boolean,
    var isAttached: Boolean
)
