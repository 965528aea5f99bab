/*
 * Persists PaymentCheckEntity records and lists them per owner. Each record has eleven columns:
 * the check id, a success flag, owner and peer user ids, and several text fields. The constructor
 * compiles the insert, update and delete-by-id statements once against the given RoomDatabase.
 * Each adapter's bind writes the entity's fields at placeholder positions that must match the
 * column order in its SQL. Writes commit only if no exception is thrown before
 * setTransactionSuccessful, and upsert groups the calls DefaultImpls.upsert makes on this DAO into
 * one transaction. getAllByUserOwnerId maps each matching row back to an entity, finding columns
 * by name.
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

import opentelegram.data.local.db.entity.PaymentCheckEntity;

public final class PaymentCheckDao_Impl implements PaymentCheckDao {
    private final RoomDatabase __db;
    /**
     * Pooled statement, shared across calls. deleteById acquires it, binds the id, and releases it
     * once the transaction has ended.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;
    /**
     * Turns an entity into the eleven bound values of the duplicate-ignoring insert.
     */
    private final EntityInsertionAdapter<PaymentCheckEntity> __insertionAdapterOfPaymentCheckEntity;
    private final EntityDeletionOrUpdateAdapter<PaymentCheckEntity> __updateAdapterOfPaymentCheckEntity;

    public PaymentCheckDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPaymentCheckEntity = new EntityInsertionAdapter<PaymentCheckEntity>(__db) {
            @Override 
            public String createQuery() {
                // The order of the column list defines placeholder positions 1 to 11 used in bind
                // below. Reordering one without the other stores values in the wrong columns. OR
                // IGNORE keeps an existing row with the same id and returns -1.
                return "INSERT OR IGNORE INTO `PaymentCheckEntity` (`id`,`isSuccess`,`ownerUserId`,`peerUserId`,`transferAmount`,`transferAddress`,`tokenName`,`tokenCurrency`,`tokenIcon`,`createdDate`,`scanerUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override 
            public void bind(SupportSQLiteStatement stmt, PaymentCheckEntity value) {
                // Each nullable String field is bound as NULL when absent, so bindString is never
                // passed null.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
                stmt.bindLong(2, value.isSuccess() ? 1L : 0L);
                // The user ids are primitive longs and are bound directly, without any null check.
                stmt.bindLong(3, value.getOwnerUserId());
                stmt.bindLong(4, value.getPeerUserId());
                if (value.getTransferAmount() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTransferAmount());
                }
                if (value.getTransferAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTransferAddress());
                }
                if (value.getTokenName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTokenName());
                }
                if (value.getTokenCurrency() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTokenCurrency());
                }
                if (value.getTokenIcon() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getTokenIcon());
                }
                if (value.getCreatedDate() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCreatedDate());
                }
                if (value.getScanerUrl() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getScanerUrl());
                }
            }
        };
        this.__updateAdapterOfPaymentCheckEntity = new EntityDeletionOrUpdateAdapter<PaymentCheckEntity>(__db) {
            @Override 
            public String createQuery() {
                // There are twelve placeholders here. Positions 1 to 11 follow the SET list, and
                // position 12 is the id in the WHERE clause.
                return "UPDATE OR ABORT `PaymentCheckEntity` SET `id` = ?,`isSuccess` = ?,`ownerUserId` = ?,`peerUserId` = ?,`transferAmount` = ?,`transferAddress` = ?,`tokenName` = ?,`tokenCurrency` = ?,`tokenIcon` = ?,`createdDate` = ?,`scanerUrl` = ? WHERE `id` = ?";
            }

            @Override 
            public void bind(SupportSQLiteStatement stmt, PaymentCheckEntity value) {
                // The id is bound at position 1 as the new value and again at position 12 as the
                // match. Because both come from getId, the update rewrites the other ten columns
                // of the row with that id and keeps the key.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                stmt.bindLong(2, value.isSuccess() ? 1L : 0L);
                stmt.bindLong(3, value.getOwnerUserId());
                stmt.bindLong(4, value.getPeerUserId());
                if (value.getTransferAmount() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getTransferAmount());
                }
                if (value.getTransferAddress() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTransferAddress());
                }
                if (value.getTokenName() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTokenName());
                }
                if (value.getTokenCurrency() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTokenCurrency());
                }
                if (value.getTokenIcon() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getTokenIcon());
                }
                if (value.getCreatedDate() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getCreatedDate());
                }
                if (value.getScanerUrl() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getScanerUrl());
                }
                // If a field is added to the SET list, this WHERE binding must move to the last
                // placeholder position, or the row would be matched against the wrong value.
                if (value.getId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getId());
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override 
            public String createQuery() {
                return "DELETE FROM PaymentCheckEntity";
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override 
            public String createQuery() {
                return "DELETE FROM PaymentCheckEntity WHERE id = ?";
            }
        };
    }

    @Override 
    public long insert(final PaymentCheckEntity check) {
        // Room's check against calling this blocking method inside a suspending transaction, run
        // before the transaction opens.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long _result = this.__insertionAdapterOfPaymentCheckEntity.insertAndReturnId(check);
            // Skipped if the insert throws, in which case endTransaction rolls back. An ignored
            // duplicate returns -1 and leaves the stored row as it was.
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override 
    public void update(final PaymentCheckEntity check) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handle reports how many rows changed, and that count is dropped here. Updating a
            // check whose id is not stored changes nothing and throws nothing.
            this.__updateAdapterOfPaymentCheckEntity.handle(check);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override 
    public void upsert(final PaymentCheckEntity check) {
        // The insert and update transactions that DefaultImpls.upsert may start nest inside this
        // one. Nothing is committed until this outer transaction ends with success marked.
        this.__db.beginTransaction();
        try {
            DefaultImpls.upsert(this, check);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override 
    public void deleteById(final String id) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteById.acquire();
        // A null id compares as id = NULL, which matches no row, so no check is deleted.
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
            // The release runs after endTransaction on every path, including a thrown delete, so
            // the pooled statement is always returned.
            this.__preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override 
    public List<PaymentCheckEntity> getAllByUserOwnerId(final long ownerUserId) {
        // For example, ownerUserId 42 returns every row whose ownerUserId column is 42, in
        // whatever order SQLite yields them.
        String _sql = "SELECT * FROM PaymentCheckEntity WHERE ownerUserId = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, ownerUserId);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            // Columns are located by name, not by position, so this keeps working if the table's
            // column order differs. A missing column throws before any row is read.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfIsSuccess = CursorUtil.getColumnIndexOrThrow(_cursor, "isSuccess");
            int _cursorIndexOfOwnerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "ownerUserId");
            int _cursorIndexOfPeerUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "peerUserId");
            int _cursorIndexOfTransferAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "transferAmount");
            int _cursorIndexOfTransferAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "transferAddress");
            int _cursorIndexOfTokenName = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenName");
            int _cursorIndexOfTokenCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenCurrency");
            int _cursorIndexOfTokenIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenIcon");
            int _cursorIndexOfCreatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "createdDate");
            int _cursorIndexOfScanerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "scanerUrl");
            // The list is sized to the row count. If no checks belong to the owner, the list is
            // empty, not null.
            List<PaymentCheckEntity> _items = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                String _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getString(_cursorIndexOfId);
                // Any nonzero stored value reads back as true. For example, 1 gives true and 0
                // gives false.
                boolean _tmpIsSuccess = _cursor.getInt(_cursorIndexOfIsSuccess) != 0;
                long _tmpOwnerUserId = _cursor.getLong(_cursorIndexOfOwnerUserId);
                long _tmpPeerUserId = _cursor.getLong(_cursorIndexOfPeerUserId);
                String _tmpTransferAmount = _cursor.isNull(_cursorIndexOfTransferAmount) ? null : _cursor.getString(_cursorIndexOfTransferAmount);
                String _tmpTransferAddress = _cursor.isNull(_cursorIndexOfTransferAddress) ? null : _cursor.getString(_cursorIndexOfTransferAddress);
                String _tmpTokenName = _cursor.isNull(_cursorIndexOfTokenName) ? null : _cursor.getString(_cursorIndexOfTokenName);
                String _tmpTokenCurrency = _cursor.isNull(_cursorIndexOfTokenCurrency) ? null : _cursor.getString(_cursorIndexOfTokenCurrency);
                String _tmpTokenIcon = _cursor.isNull(_cursorIndexOfTokenIcon) ? null : _cursor.getString(_cursorIndexOfTokenIcon);
                String _tmpCreatedDate = _cursor.isNull(_cursorIndexOfCreatedDate) ? null : _cursor.getString(_cursorIndexOfCreatedDate);
                String _tmpScanerUrl = _cursor.isNull(_cursorIndexOfScanerUrl) ? null : _cursor.getString(_cursorIndexOfScanerUrl);
                // The constructor arguments follow the same order as the eleven columns of the
                // insert.
                PaymentCheckEntity _item = new PaymentCheckEntity(_tmpId, _tmpIsSuccess, _tmpOwnerUserId, _tmpPeerUserId, _tmpTransferAmount, _tmpTransferAddress, _tmpTokenName, _tmpTokenCurrency, _tmpTokenIcon, _tmpCreatedDate, _tmpScanerUrl);
                _items.add(_item);
            }
            return _items;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * An empty list, because every column maps straight to a String, long or boolean without
     * conversion.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
