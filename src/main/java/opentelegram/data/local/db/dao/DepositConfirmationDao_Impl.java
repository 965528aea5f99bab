/*
 * Stores and reads DepositConfirmationEntity rows, which carry only an id column, through the
 * RoomDatabase passed to the constructor. The constructor prepares three statements once: an
 * insert that skips duplicate ids, an update matched by id, and a delete by id. The write methods
 * reuse these statements. Each write runs in its own transaction and commits only if
 * setTransactionSuccessful is reached. upsert wraps DefaultImpls.upsert in one outer transaction
 * so the calls it makes on this DAO commit or roll back together. getAll rebuilds one entity per
 * row from its id.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import opentelegram.data.local.db.entity.DepositConfirmationEntity;

public final class DepositConfirmationDao_Impl implements DepositConfirmationDao {
    /**
     * Every adapter and statement below is compiled against this database, and each method opens
     * its transactions on it.
     */
    private final RoomDatabase __db;
    /**
     * Pooled statement. It must be acquired before use and released afterwards, as deleteById
     * does, so that the compiled statement can be reused.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    private final EntityInsertionAdapter<DepositConfirmationEntity> __insertionAdapterOfDepositConfirmationEntity;
    private final EntityDeletionOrUpdateAdapter<DepositConfirmationEntity> __updateAdapterOfDepositConfirmationEntity;

    public DepositConfirmationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDepositConfirmationEntity = new EntityInsertionAdapter<DepositConfirmationEntity>(__db) {
            @Override 
            public String createQuery() {
                // OR IGNORE keeps a row whose id already exists and returns -1, so upsert then
                // overwrites it with update.
                return "INSERT OR IGNORE INTO `DepositConfirmationEntity` (`id`) VALUES (?)";
            }

            @Override 
            public void bind(SupportSQLiteStatement stmt, DepositConfirmationEntity value) {
                // A null id is bound as SQL NULL, because bindString is never handed a null value.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfDepositConfirmationEntity = new EntityDeletionOrUpdateAdapter<DepositConfirmationEntity>(__db) {
            @Override 
            public String createQuery() {
                // Placeholder 1 is the value written and placeholder 2 is the row being matched.
                // If no row has this id, nothing is updated.
                return "UPDATE OR ABORT `DepositConfirmationEntity` SET `id` = ? WHERE `id` = ?";
            }

            @Override 
            public void bind(SupportSQLiteStatement stmt, DepositConfirmationEntity value) {
                // Both placeholders take the same getId value. Because id is the only column, a
                // matched row keeps its content.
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
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override 
            public String createQuery() {
                return "DELETE FROM DepositConfirmationEntity WHERE id = ?";
            }
        };
    }

    @Override
    public long insert(final DepositConfirmationEntity confirmation) {
        // Room's check that this blocking call is not made from inside a suspending transaction.
        // It runs before any database work starts.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfDepositConfirmationEntity.insertAndReturnId(confirmation);
            // This line is reached only if the insert did not throw. Without it, endTransaction in
            // the finally block rolls the insert back.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void update(final DepositConfirmationEntity confirmation) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle returns the number of rows it changed, but the count is discarded here. An
            // entity whose id matches no row leaves the table unchanged and raises no error.
            this.__updateAdapterOfDepositConfirmationEntity.handle(confirmation);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void upsert(final DepositConfirmationEntity confirmation) {
        // The insert and update that upsert may call open their own transactions. Those nest
        // inside this outer one, so nothing is committed until the outer endTransaction runs after
        // success is marked.
        this.__db.beginTransaction();
        try {
            DefaultImpls.upsert(this, confirmation);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public void deleteById(final String id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
        // A null id binds NULL. In SQL, id = NULL matches no row, so a null id deletes nothing.
        if (id == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, id);
        }
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // The statement is released only after the transaction has ended. This holds on both
            // the success path and the exception path.
            this.__preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public List<DepositConfirmationEntity> getAll() {
        String _sql = "SELECT * FROM DepositConfirmationEntity";
        // The second argument is the number of bind parameters, which is 0 here. The pooled query
        // is returned by release in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            // On an empty table the loop never runs, and the caller gets an empty list, not null.
            List<DepositConfirmationEntity> _items = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmp = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                DepositConfirmationEntity _item = new DepositConfirmationEntity(_tmp);
                _items.add(_item);
            }
            return _items;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are listed, because the single column is a plain String.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
