/*
 * Stores and reads PinEntity rows in SQLite through Room. Each write method opens its own
 * transaction on the shared database, and getById maps a result row back into a PinEntity. The
 * constructor builds one insert adapter and one update adapter, and each binds an entity's four
 * columns in a fixed order. insert and update run those adapters, while upsert wraps the
 * interface's default upsert in one transaction on the same database. Text columns map null to SQL
 * NULL in both directions, and the numeric id is always bound with bindLong.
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

import opentelegram.data.local.db.entity.PinEntity;

@SuppressWarnings("unchecked")
public final class PinDao_Impl implements PinDao {
  /**
   * Shared by every method here: writes run in its transactions and queries run against it.
   */
  private final RoomDatabase __db;

  /**
   * Built once per DAO instance, so Room can reuse its compiled statement across calls when it is
   * not in use.
   */
  private final EntityInsertionAdapter<PinEntity> __insertionAdapterOfPinEntity;

  private final EntityDeletionOrUpdateAdapter<PinEntity> __updateAdapterOfPinEntity;

  public PinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPinEntity = new EntityInsertionAdapter<PinEntity>(__db) {
      @Override
      public String createQuery() {
        // A stored row with a conflicting key is kept and -1 returned, so upsert then updates it.
        // Otherwise the returned value is the SQLite rowid.
        return "INSERT OR IGNORE INTO `PinEntity` (`id`,`pin`,`lastSyncTime`,`lastUnsuccessfulAttemptTime`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PinEntity value) {
        // Placeholders follow the column order of the INSERT above: 1 id, 2 pin, 3 lastSyncTime, 4
        // lastUnsuccessfulAttemptTime.
        stmt.bindLong(1, value.getId());
        if (value.getPin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPin());
        }
        if (value.getLastSyncTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastSyncTime());
        }
        if (value.getLastUnsuccessfulAttemptTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastUnsuccessfulAttemptTime());
        }
      }
    };
    this.__updateAdapterOfPinEntity = new EntityDeletionOrUpdateAdapter<PinEntity>(__db) {
      @Override
      public String createQuery() {
        // An id with no stored row changes nothing and raises no error, while OR ABORT makes a
        // constraint violation throw.
        return "UPDATE OR ABORT `PinEntity` SET `id` = ?,`pin` = ?,`lastSyncTime` = ?,`lastUnsuccessfulAttemptTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PinEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getPin() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPin());
        }
        if (value.getLastSyncTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLastSyncTime());
        }
        if (value.getLastUnsuccessfulAttemptTime() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastUnsuccessfulAttemptTime());
        }
        // Placeholder 5 is the WHERE id, so for id 7 the statement sets id to 7 and matches WHERE
        // id = 7, and the row keeps its id.
        stmt.bindLong(5, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PinEntity";
        return _query;
      }
    };
  }

  @Override
  public long insert(final PinEntity pin) {
    // Room throws IllegalStateException if this blocking call runs in a coroutine context
    // inherited from a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPinEntity.insertAndReturnId(pin);
      // Marks the work for commit; if insertAndReturnId throws first, endTransaction in the
      // finally block rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PinEntity pin) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which this method drops, so a caller can't tell
      // a missed id from a hit.
      __updateAdapterOfPinEntity.handle(pin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final PinEntity pin) {
    __db.beginTransaction();
    try {
      // Delegates to the interface's default body, and the surrounding transaction makes its
      // writes commit or roll back as one.
      PinDao.DefaultImpls.upsert(this, pin);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PinEntity getById(final long id) {
    final String _sql = "SELECT * FROM PinEntity WHERE id = ?";
    // Takes a pooled query object sized for one argument, which must go back to the pool through
    // release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name, so the order of SELECT * columns doesn't matter; a
      // missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPin = CursorUtil.getColumnIndexOrThrow(_cursor, "pin");
      final int _cursorIndexOfLastSyncTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncTime");
      final int _cursorIndexOfLastUnsuccessfulAttemptTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUnsuccessfulAttemptTime");
      final PinEntity _result;
      // Only the first row is read, and when no row has this id the method returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpPin;
        if (_cursor.isNull(_cursorIndexOfPin)) {
          _tmpPin = null;
        } else {
          _tmpPin = _cursor.getString(_cursorIndexOfPin);
        }
        final String _tmpLastSyncTime;
        if (_cursor.isNull(_cursorIndexOfLastSyncTime)) {
          _tmpLastSyncTime = null;
        } else {
          _tmpLastSyncTime = _cursor.getString(_cursorIndexOfLastSyncTime);
        }
        final String _tmpLastUnsuccessfulAttemptTime;
        if (_cursor.isNull(_cursorIndexOfLastUnsuccessfulAttemptTime)) {
          _tmpLastUnsuccessfulAttemptTime = null;
        } else {
          _tmpLastUnsuccessfulAttemptTime = _cursor.getString(_cursorIndexOfLastUnsuccessfulAttemptTime);
        }
        _result = new PinEntity(_tmpId,_tmpPin,_tmpLastSyncTime,_tmpLastUnsuccessfulAttemptTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps to a long or a String without a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
