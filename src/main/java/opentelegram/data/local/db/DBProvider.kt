/*
 * Keeps one nullable database reference that is replaced through setDb, and hands out its DAOs.
 * Every accessor reads the reference when called, so each returns null until setDb gets a
 * database, and again after setDb(null).
 */
package opentelegram.data.local.db

import opentelegram.data.local.db.dao.DepositConfirmationDao
import opentelegram.data.local.db.dao.NotificationSettingDao
import opentelegram.data.local.db.dao.PaymentCheckDao
import opentelegram.data.local.db.dao.PinDao
import opentelegram.data.local.db.dao.TokenDao
import opentelegram.data.local.db.dao.TonUserDao

object DBProvider {

    private var db: OpenTelegramDataBase? = null

    fun setDb(dataBase: OpenTelegramDataBase?) {
        db = dataBase
    }

    /**
     * This is a getter, not a stored value, so it follows later setDb calls.
     */
    val tonUserDao: TonUserDao? get() = db?.tonUserDao()

    val depositConfirmationDao: DepositConfirmationDao? get() = db?.depositConfirmationDao()

    fun getPinDao(): PinDao? = db?.pinDao()

    val notificationSettingDao: NotificationSettingDao? get() = db?.notificationSettingDao()

    val tokensDao: TokenDao? get() = db?.tokenDao()

    val paymentCheckDao: PaymentCheckDao? get() = db?.paymentCheckDao()
}
