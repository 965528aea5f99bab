/*
 * Keeps NotificationSettingEntity rows, which hold only an id, in a RoomDatabase and looks one up
 * by id. insert, update and upsert follow one pattern: begin a transaction, run a prepared
 * statement through its adapter, mark success, and end the transaction in a finally block. An
 * exception before success is marked therefore rolls the write back. upsert delegates to
 * DefaultImpls.upsert inside one outer transaction. getById binds the id, reads at most the first
 * matching row, and returns null when there is none.
 */
package opentelegram.data.local.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import opentelegram.data.local.db.entity.NotificationSettingEntity;

public final class NotificationSettingDao_Impl implements NotificationSettingDao {
    private final RoomDatabase __db;
    /**
     * Binds the entity's id at position 1 of the duplicate-ignoring insert.
     */
    private final EntityInsertionAdapter<NotificationSettingEntity> __insertionAdapterOfNotificationSettingEntity;
    private final EntityDeletionOrUpdateAdapter<NotificationSettingEntity> __updateAdapterOfNotificationSettingEntity;

    public NotificationSettingDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotificationSettingEntity = new EntityInsertionAdapter<NotificationSettingEntity>(__db) {
            @Override 
            public String createQuery() {
                // An existing row with the same id is kept and -1 returned rather than raising a
                // conflict error.
                return "INSERT OR IGNORE INTO `NotificationSettingEntity` (`id`) VALUES (?)";
            }

            @Override 
            public void bind(SupportSQLiteStatement stmt, NotificationSettingEntity value) {
                // A null id goes to the database as NULL instead of reaching bindString.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfNotificationSettingEntity = new EntityDeletionOrUpdateAdapter<NotificationSettingEntity>(__db) {
            @Override 
            public String createQuery() {
                // The id is bound twice, once for SET and once for WHERE. A missing row leads to
                // zero rows updated, not an error. A constraint violation aborts the statement and
                // raises an exception.
                return "UPDATE OR ABORT `NotificationSettingEntity` SET `id` = ? WHERE `id` = ?";
            }

            @Override 
            public void bind(SupportSQLiteStatement stmt, NotificationSettingEntity value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getId());
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override 
            public String createQuery() {
                return "DELETE FROM NotificationSettingEntity WHERE id = ?";
            }
        };
    }

    @Override
    public long insert(final NotificationSettingEntity setting) {
        // Room's check against running this blocking call inside a suspending transaction, made
        // before the write begins.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfNotificationSettingEntity.insertAndReturnId(setting);
            // Skipped when insertAndReturnId throws, so endTransaction then discards the insert.
            // On a duplicate id the result is -1 and the empty-effect transaction still commits.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(final NotificationSettingEntity setting) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The number of changed rows that handle reports is not used, so updating an absent id
            // is silent.
            this.__updateAdapterOfNotificationSettingEntity.handle(setting);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void upsert(final NotificationSettingEntity setting) {
        // Any transactions opened by the insert or update that DefaultImpls.upsert calls nest
        // inside this one. They commit together at the endTransaction below.
        this.__db.beginTransaction();
        try {
            DefaultImpls.upsert(this, setting);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public NotificationSettingEntity getById(final String id) {
        String _sql = "SELECT * FROM NotificationSettingEntity WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // With a null id the query compares id = NULL, which matches no row, so the method returns
        // null.
        if (id == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, id);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // Stays null when the cursor is empty, and null is what the caller receives for an
            // unknown id.
            NotificationSettingEntity _result = null;
            // Only the first row is read. Any further rows with the same id would be ignored.
            if (_cursor.moveToFirst()) {
                String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                _result = new NotificationSettingEntity(_tmpId);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because the one column is a String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
