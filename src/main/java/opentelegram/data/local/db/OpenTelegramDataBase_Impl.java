/*
 * Defines the Room database with seven tables, at schema version 27. createOpenHelper wraps a
 * delegate in a RoomOpenHelper callback, and the SQLite helper factory from the configuration
 * drives it. The delegate creates or drops the tables, relays lifecycle events to registered
 * callbacks, and checks the live schema against the expected columns on open. clearAllTables
 * empties every table inside one transaction. The invalidation tracker watches the same seven
 * table names. Each DAO accessor lazily builds one shared instance, passing this database to it.
 */
package opentelegram.data.local.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import opentelegram.data.local.db.dao.DepositConfirmationDao;
import opentelegram.data.local.db.dao.DepositConfirmationDao_Impl;
import opentelegram.data.local.db.dao.NotificationSettingDao;
import opentelegram.data.local.db.dao.NotificationSettingDao_Impl;
import opentelegram.data.local.db.dao.PaymentCheckDao;
import opentelegram.data.local.db.dao.PaymentCheckDao_Impl;
import opentelegram.data.local.db.dao.PinDao;
import opentelegram.data.local.db.dao.PinDao_Impl;
import opentelegram.data.local.db.dao.TokenDao;
import opentelegram.data.local.db.dao.TokenDao_Impl;
import opentelegram.data.local.db.dao.TonUserDao;
import opentelegram.data.local.db.dao.TonUserDao_Impl;
import opentelegram.data.local.db.dao.UserWalletDao;
import opentelegram.data.local.db.dao.UserWalletDao_Impl;

/**
 * Room's base class consumes these overrides to open the file, clear data, track table changes and
 * hand out DAOs; the unchecked and deprecation warnings the body raises are suppressed.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OpenTelegramDataBase_Impl extends OpenTelegramDataBase {
    // Null until tonUserDao() first runs. It is volatile so that a DAO published inside the lock
    // is fully visible to threads taking the lock-free fast path.
    private volatile TonUserDao _tonUserDao;

    // Cached DAO for deposit confirmations, filled lazily by depositConfirmationDao() under the
    // same volatile, double-checked scheme.
    private volatile DepositConfirmationDao _depositConfirmationDao;

    // Cached DAO for the PinEntity table, filled on the first pinDao() call.
    private volatile PinDao _pinDao;

    // Cached DAO for notification settings, filled on the first notificationSettingDao() call.
    private volatile NotificationSettingDao _notificationSettingDao;

    // Cached DAO for the TokenEntity table, filled on the first tokenDao() call.
    private volatile TokenDao _tokenDao;

    // Cached DAO for payment checks, filled on the first paymentCheckDao() call.
    private volatile PaymentCheckDao _paymentCheckDao;

    // Builds the low-level open helper. Version checks, creation, migration hooks and schema
    // validation all run through the RoomOpenHelper callback assembled here.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate carries schema version 27. The two strings passed after it are the identity
        // hash and a legacy hash, which RoomOpenHelper compares with the hash stored in
        // room_master_table on open. The first string must match the value inserted by
        // createAllTables.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(27) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TonUserEntity` (`id` INTEGER NOT NULL, `isTonClient` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `UserWalletEntity` (`id` INTEGER NOT NULL, `isWalletActive` INTEGER, `balance` INTEGER, `walletAddress` TEXT, `seedPhrase` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DepositConfirmationEntity` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PinEntity` (`id` INTEGER NOT NULL, `pin` TEXT NOT NULL, `lastSyncTime` TEXT, `lastUnsuccessfulAttemptTime` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationSettingEntity` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `TokenEntity` (`id` TEXT NOT NULL, `tokenId` TEXT NOT NULL, `userId` INTEGER NOT NULL, `blockchain` TEXT NOT NULL, `slug` TEXT NOT NULL, `amount` TEXT NOT NULL, `isEnabled` INTEGER NOT NULL, `isAttached` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PaymentCheckEntity` (`id` TEXT NOT NULL, `isSuccess` INTEGER NOT NULL, `ownerUserId` INTEGER NOT NULL, `peerUserId` INTEGER NOT NULL, `transferAmount` TEXT NOT NULL, `transferAddress` TEXT NOT NULL, `tokenName` TEXT NOT NULL, `tokenCurrency` TEXT NOT NULL, `tokenIcon` TEXT, `createdDate` TEXT NOT NULL, `scanerUrl` TEXT, PRIMARY KEY(`id`))");
                // room_master_table holds the schema identity. Room reads it on later opens to
                // detect a database written by a different schema.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, overwriting
                // the old hash after a destructive rebuild. Any table change here needs a new hash
                // in this statement and in the constructor argument.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '188b1d3593319874adae51febfa864bb')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `TonUserEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `UserWalletEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `DepositConfirmationEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `PinEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `NotificationSettingEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `TokenEntity`");
                _db.execSQL("DROP TABLE IF EXISTS `PaymentCheckEntity`");
                // mCallbacks stays null when no callbacks were registered, so the null check comes
                // before the indexed loop. Each callback is told its data was destroyed.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the tracker is initialized, because the
                // tracker sets up its bookkeeping on this connection. Callbacks run last, so they
                // see a fully ready database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's full-text sync triggers before migration steps run, so those
                // steps work on tables without them.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Map capacity equals the column count. id is NOT NULL with primary-key position
                // 1, and isTonClient is NOT NULL, matching the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsTonUserEntity = new HashMap<String, TableInfo.Column>(2);
                _columnsTonUserEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTonUserEntity.put("isTonClient", new TableInfo.Column("isTonClient", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys or indices are expected. Adding an index to the CREATE statement
                // without adding it here makes validation fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysTonUserEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTonUserEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTonUserEntity = new TableInfo("TonUserEntity", _columnsTonUserEntity, _foreignKeysTonUserEntity, _indicesTonUserEntity);
                final TableInfo _existingTonUserEntity = TableInfo.read(_db, "TonUserEntity");
                // TableInfo equality compares columns, foreign keys and indices, so a missing
                // table or one extra column fails here.
                if (!_infoTonUserEntity.equals(_existingTonUserEntity)) {
                    // Reports the table and its entity class, then the expected and found
                    // descriptions, so a maintainer can see which column differs.
                    return new RoomOpenHelper.ValidationResult(false, "TonUserEntity(opentelegram.data.local.db.entity.TonUserEntity).\n"
                            + " Expected:\n" + _infoTonUserEntity + "\n"
                            + " Found:\n" + _existingTonUserEntity);
                }
                // Every UserWalletEntity column except id is nullable. Both isWalletActive and
                // balance are INTEGER with notNull false, matching the CREATE statement, which has
                // no NOT NULL on them.
                final HashMap<String, TableInfo.Column> _columnsUserWalletEntity = new HashMap<String, TableInfo.Column>(5);
                _columnsUserWalletEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalletEntity.put("isWalletActive", new TableInfo.Column("isWalletActive", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalletEntity.put("balance", new TableInfo.Column("balance", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalletEntity.put("walletAddress", new TableInfo.Column("walletAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsUserWalletEntity.put("seedPhrase", new TableInfo.Column("seedPhrase", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysUserWalletEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesUserWalletEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserWalletEntity = new TableInfo("UserWalletEntity", _columnsUserWalletEntity, _foreignKeysUserWalletEntity, _indicesUserWalletEntity);
                final TableInfo _existingUserWalletEntity = TableInfo.read(_db, "UserWalletEntity");
                if (!_infoUserWalletEntity.equals(_existingUserWalletEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "UserWalletEntity(opentelegram.data.local.db.entity.UserWalletEntity).\n"
                            + " Expected:\n" + _infoUserWalletEntity + "\n"
                            + " Found:\n" + _existingUserWalletEntity);
                }
                // A single TEXT id column that forms the primary key. A mismatch here still stops
                // validation before later tables are read.
                final HashMap<String, TableInfo.Column> _columnsDepositConfirmationEntity = new HashMap<String, TableInfo.Column>(1);
                _columnsDepositConfirmationEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDepositConfirmationEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDepositConfirmationEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDepositConfirmationEntity = new TableInfo("DepositConfirmationEntity", _columnsDepositConfirmationEntity, _foreignKeysDepositConfirmationEntity, _indicesDepositConfirmationEntity);
                final TableInfo _existingDepositConfirmationEntity = TableInfo.read(_db, "DepositConfirmationEntity");
                if (!_infoDepositConfirmationEntity.equals(_existingDepositConfirmationEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "DepositConfirmationEntity(opentelegram.data.local.db.entity.DepositConfirmationEntity).\n"
                            + " Expected:\n" + _infoDepositConfirmationEntity + "\n"
                            + " Found:\n" + _existingDepositConfirmationEntity);
                }
                // pin is NOT NULL, while both time columns are nullable TEXT. For example,
                // lastSyncTime uses notNull false to match 'lastSyncTime TEXT' without NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsPinEntity = new HashMap<String, TableInfo.Column>(4);
                _columnsPinEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPinEntity.put("pin", new TableInfo.Column("pin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPinEntity.put("lastSyncTime", new TableInfo.Column("lastSyncTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPinEntity.put("lastUnsuccessfulAttemptTime", new TableInfo.Column("lastUnsuccessfulAttemptTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPinEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPinEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPinEntity = new TableInfo("PinEntity", _columnsPinEntity, _foreignKeysPinEntity, _indicesPinEntity);
                final TableInfo _existingPinEntity = TableInfo.read(_db, "PinEntity");
                if (!_infoPinEntity.equals(_existingPinEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "PinEntity(opentelegram.data.local.db.entity.PinEntity).\n"
                            + " Expected:\n" + _infoPinEntity + "\n"
                            + " Found:\n" + _existingPinEntity);
                }
                // Same single-column TEXT-key layout as DepositConfirmationEntity, checked as a
                // separate table.
                final HashMap<String, TableInfo.Column> _columnsNotificationSettingEntity = new HashMap<String, TableInfo.Column>(1);
                _columnsNotificationSettingEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationSettingEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesNotificationSettingEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNotificationSettingEntity = new TableInfo("NotificationSettingEntity", _columnsNotificationSettingEntity, _foreignKeysNotificationSettingEntity, _indicesNotificationSettingEntity);
                final TableInfo _existingNotificationSettingEntity = TableInfo.read(_db, "NotificationSettingEntity");
                if (!_infoNotificationSettingEntity.equals(_existingNotificationSettingEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "NotificationSettingEntity(opentelegram.data.local.db.entity.NotificationSettingEntity).\n"
                            + " Expected:\n" + _infoNotificationSettingEntity + "\n"
                            + " Found:\n" + _existingNotificationSettingEntity);
                }
                // All eight TokenEntity columns are NOT NULL. The key is a TEXT id, apart from the
                // INTEGER userId and the flag-like columns.
                final HashMap<String, TableInfo.Column> _columnsTokenEntity = new HashMap<String, TableInfo.Column>(8);
                _columnsTokenEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTokenEntity.put("tokenId", new TableInfo.Column("tokenId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTokenEntity.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTokenEntity.put("blockchain", new TableInfo.Column("blockchain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTokenEntity.put("slug", new TableInfo.Column("slug", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTokenEntity.put("amount", new TableInfo.Column("amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTokenEntity.put("isEnabled", new TableInfo.Column("isEnabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTokenEntity.put("isAttached", new TableInfo.Column("isAttached", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTokenEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTokenEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTokenEntity = new TableInfo("TokenEntity", _columnsTokenEntity, _foreignKeysTokenEntity, _indicesTokenEntity);
                final TableInfo _existingTokenEntity = TableInfo.read(_db, "TokenEntity");
                if (!_infoTokenEntity.equals(_existingTokenEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "TokenEntity(opentelegram.data.local.db.entity.TokenEntity).\n"
                            + " Expected:\n" + _infoTokenEntity + "\n"
                            + " Found:\n" + _existingTokenEntity);
                }
                // Eleven columns. Only tokenIcon and scanerUrl are nullable, so exactly those two
                // pass false for notNull.
                final HashMap<String, TableInfo.Column> _columnsPaymentCheckEntity = new HashMap<String, TableInfo.Column>(11);
                _columnsPaymentCheckEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("isSuccess", new TableInfo.Column("isSuccess", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("ownerUserId", new TableInfo.Column("ownerUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("peerUserId", new TableInfo.Column("peerUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("transferAmount", new TableInfo.Column("transferAmount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("transferAddress", new TableInfo.Column("transferAddress", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("tokenName", new TableInfo.Column("tokenName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("tokenCurrency", new TableInfo.Column("tokenCurrency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("tokenIcon", new TableInfo.Column("tokenIcon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("createdDate", new TableInfo.Column("createdDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPaymentCheckEntity.put("scanerUrl", new TableInfo.Column("scanerUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPaymentCheckEntity = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPaymentCheckEntity = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoPaymentCheckEntity = new TableInfo("PaymentCheckEntity", _columnsPaymentCheckEntity, _foreignKeysPaymentCheckEntity, _indicesPaymentCheckEntity);
                final TableInfo _existingPaymentCheckEntity = TableInfo.read(_db, "PaymentCheckEntity");
                if (!_infoPaymentCheckEntity.equals(_existingPaymentCheckEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "PaymentCheckEntity(opentelegram.data.local.db.entity.PaymentCheckEntity).\n"
                            + " Expected:\n" + _infoPaymentCheckEntity + "\n"
                            + " Found:\n" + _existingPaymentCheckEntity);
                }
                // Reached only when all seven tables matched, so opening proceeds without an error
                // message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "188b1d3593319874adae51febfa864bb", "811d91e3da916137df36a1b5b1fe8ea9");
        // Binds the callback to the file name from the configuration. For SQLite helpers, a null
        // name opens an in-memory database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // Whichever factory the configuration carries builds the helper. This method returns the
        // helper unopened, and the file opens on first use.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        // Getting the writable database opens the file first, running the callback's create,
        // migrate and validate steps when needed.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven DELETE statements share one transaction. If one throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back, so no table is
            // left half cleared.
            super.beginTransaction();
            // The list must name every created table; a table left out here would keep its rows.
            for (String _table : new String[] {"TonUserEntity", "UserWalletEntity", "DepositConfirmationEntity", "PinEntity", "NotificationSettingEntity", "TokenEntity", "PaymentCheckEntity"}) {
                _db.execSQL("DELETE FROM `" + _table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            // The finally block always ends the transaction, committing only when it was marked
            // successful.
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TonUserEntity","UserWalletEntity","DepositConfirmationEntity","PinEntity","NotificationSettingEntity","TokenEntity","PaymentCheckEntity");
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(TonUserDao.class, TonUserDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(UserWalletDao.class, UserWalletDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(DepositConfirmationDao.class, DepositConfirmationDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(PinDao.class, PinDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(NotificationSettingDao.class, NotificationSettingDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(TokenDao.class, TokenDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(PaymentCheckDao.class, PaymentCheckDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public TonUserDao tonUserDao() {
        if (_tonUserDao != null) {
            return _tonUserDao;
        } else {
            synchronized(this) {
                // The second null check inside the lock covers a thread that built the DAO while
                // this one waited.
                if(_tonUserDao == null) {
                    _tonUserDao = new TonUserDao_Impl(this);
                }
                return _tonUserDao;
            }
        }
    }

    @Override
    public DepositConfirmationDao depositConfirmationDao() {
        if (_depositConfirmationDao != null) {
            return _depositConfirmationDao;
        } else {
            synchronized(this) {
                if(_depositConfirmationDao == null) {
                    _depositConfirmationDao = new DepositConfirmationDao_Impl(this);
                }
                return _depositConfirmationDao;
            }
        }
    }

    @Override
    public PinDao pinDao() {
        if (_pinDao != null) {
            return _pinDao;
        } else {
            synchronized(this) {
                if(_pinDao == null) {
                    _pinDao = new PinDao_Impl(this);
                }
                return _pinDao;
            }
        }
    }

    @Override
    public NotificationSettingDao notificationSettingDao() {
        if (_notificationSettingDao != null) {
            return _notificationSettingDao;
        } else {
            synchronized(this) {
                if(_notificationSettingDao == null) {
                    _notificationSettingDao = new NotificationSettingDao_Impl(this);
                }
                return _notificationSettingDao;
            }
        }
    }

    @Override
    public TokenDao tokenDao() {
        if (_tokenDao != null) {
            return _tokenDao;
        } else {
            synchronized(this) {
                if(_tokenDao == null) {
                    _tokenDao = new TokenDao_Impl(this);
                }
                return _tokenDao;
            }
        }
    }

    @Override
    public PaymentCheckDao paymentCheckDao() {
        if (_paymentCheckDao != null) {
            return _paymentCheckDao;
        } else {
            synchronized(this) {
                if(_paymentCheckDao == null) {
                    _paymentCheckDao = new PaymentCheckDao_Impl(this);
                }
                return _paymentCheckDao;
            }
        }
    }
}
