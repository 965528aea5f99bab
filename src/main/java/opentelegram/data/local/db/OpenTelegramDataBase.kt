/*
 * Declares the Room database: six entity tables, and one abstract DAO accessor for each. Room
 * generates the implementation from the annotations. DBProvider holds an instance of this class
 * and forwards its DAO calls to these accessors.
 */
package opentelegram.data.local.db

import androidx.room.Database
import androidx.room.RoomDatabase

import opentelegram.data.local.db.dao.DepositConfirmationDao
import opentelegram.data.local.db.dao.NotificationSettingDao
import opentelegram.data.local.db.dao.PaymentCheckDao
import opentelegram.data.local.db.dao.PinDao
import opentelegram.data.local.db.dao.TokenDao
import opentelegram.data.local.db.dao.TonUserDao
import opentelegram.data.local.db.entity.DepositConfirmationEntity
import opentelegram.data.local.db.entity.NotificationSettingEntity
import opentelegram.data.local.db.entity.PaymentCheckEntity
import opentelegram.data.local.db.entity.PinEntity
import opentelegram.data.local.db.entity.TokenEntity
import opentelegram.data.local.db.entity.TonUserEntity

/**
 * If the columns of any listed entity change, or this list changes, the version must be raised
 * with a migration or a destructive fallback. Otherwise Room refuses to open an existing database
 * file whose schema no longer matches.
 */
@Database(
    entities = [TonUserEntity::class,
        TokenEntity::class,
        PinEntity::class,
        PaymentCheckEntity::class,
        DepositConfirmationEntity::class,
        NotificationSettingEntity::class],
    version = 1
)
abstract class OpenTelegramDataBase : RoomDatabase() {

    abstract fun tonUserDao(): TonUserDao

    abstract fun tokenDao(): TokenDao

    abstract fun pinDao(): PinDao

    abstract fun notificationSettingDao(): NotificationSettingDao

    abstract fun depositConfirmationDao(): DepositConfirmationDao

    abstract fun paymentCheckDao(): PaymentCheckDao
}
