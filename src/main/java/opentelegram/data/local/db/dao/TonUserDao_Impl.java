/*
 * Saves and lists TonUserEntity rows through Room, each row being an id with an isTonClient flag
 * stored as 0 or 1. insert and update run prebuilt adapters in their own transactions. upsertList
 * runs the interface's default upsertList inside one transaction, and getAll maps every stored row
 * back into an entity.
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

import opentelegram.data.local.db.entity.TonUserEntity;

@SuppressWarnings("unchecked")
public final class TonUserDao_Impl implements TonUserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TonUserEntity> __insertionAdapterOfTonUserEntity;

  private final EntityDeletionOrUpdateAdapter<TonUserEntity> __updateAdapterOfTonUserEntity;

  public TonUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTonUserEntity = new EntityInsertionAdapter<TonUserEntity>(__db) {
      @Override
      public String createQuery() {
        // A conflicting id keeps the stored row and returns -1, so upsertList then updates its flag.
        return "INSERT OR IGNORE INTO `TonUserEntity` (`id`,`isTonClient`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TonUserEntity value) {
        // Placeholder 1 is the id and placeholder 2 is the flag as an integer: true is stored as 1
        // and false as 0.
        stmt.bindLong(1, value.getId());
        final int _tmp = value.isTonClient() ? 1 : 0;
        stmt.bindLong(2, _tmp);
      }
    };
    this.__updateAdapterOfTonUserEntity = new EntityDeletionOrUpdateAdapter<TonUserEntity>(__db) {
      @Override
      public String createQuery() {
        // The same id fills the SET and WHERE placeholders, so only the flag changes, and an id
        // with no row changes nothing.
        return "UPDATE OR ABORT `TonUserEntity` SET `id` = ?,`isTonClient` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TonUserEntity value) {
        stmt.bindLong(1, value.getId());
        final int _tmp = value.isTonClient() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getId());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TonUserEntity";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TonUserEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTonUserEntity.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TonUserEntity user) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The changed-row count from handle is discarded.
      __updateAdapterOfTonUserEntity.handle(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertList(final List<TonUserEntity> userList) {
    __db.beginTransaction();
    try {
      // The default body runs inside this transaction, so its writes commit together or roll back
      // together on an exception.
      TonUserDao.DefaultImpls.upsertList(this, userList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TonUserEntity> getAll() {
    final String _sql = "SELECT * FROM TonUserEntity";
    // Zero arguments: the query has no placeholders and reads the whole table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsTonClient = CursorUtil.getColumnIndexOrThrow(_cursor, "isTonClient");
      // An empty table yields an empty list, and the row order is whatever SQLite returns, since
      // the query has no ORDER BY.
      final List<TonUserEntity> _result = new ArrayList<TonUserEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TonUserEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpIsTonClient;
        final int _tmp;
        // Any non-zero stored flag reads as true.
        _tmp = _cursor.getInt(_cursorIndexOfIsTonClient);
        _tmpIsTonClient = _tmp != 0;
        _item = new TonUserEntity(_tmpId,_tmpIsTonClient);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because the id and the flag need no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
