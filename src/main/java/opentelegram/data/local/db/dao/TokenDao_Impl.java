/*
 * Keeps per-user token rows in SQLite through Room and reads them back as TokenEntity objects.
 * insert and update each run a prebuilt adapter inside their own transaction. upsertList wraps the
 * interface's default upsertList in one transaction, so all writes made for the list commit or
 * roll back together. Reads filter by userId, optionally also by tokenId, and map each row by
 * column name. On the way back, SQL NULL becomes a null String, and the 0/1 integers in isEnabled
 * and isAttached become booleans. The update statement finds its row by the string id column.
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

import opentelegram.data.local.db.entity.TokenEntity;

@SuppressWarnings("unchecked")
public final class TokenDao_Impl implements TokenDao {
  /**
   * Every statement and query below runs against this database.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TokenEntity> __insertionAdapterOfTokenEntity;

  private final EntityDeletionOrUpdateAdapter<TokenEntity> __updateAdapterOfTokenEntity;

  public TokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTokenEntity = new EntityInsertionAdapter<TokenEntity>(__db) {
      @Override
      public String createQuery() {
        // A stored row with a conflicting key is kept and -1 returned, so upsertList then updates
        // all eight columns of a token that is already stored.
        return "INSERT OR IGNORE INTO `TokenEntity` (`id`,`tokenId`,`userId`,`blockchain`,`slug`,`amount`,`isEnabled`,`isAttached`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenEntity value) {
        // id is a nullable String, so each text column is checked and bound as SQL NULL rather
        // than handing null to bindString.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTokenId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTokenId());
        }
        // userId is a primitive long, so it is bound without a null check.
        stmt.bindLong(3, value.getUserId());
        if (value.getBlockchain() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBlockchain());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSlug());
        }
        if (value.getAmount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAmount());
        }
        // Booleans are stored as integers: true becomes 1 and false becomes 0.
        final int _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1 = value.isAttached() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
      }
    };
    this.__updateAdapterOfTokenEntity = new EntityDeletionOrUpdateAdapter<TokenEntity>(__db) {
      @Override
      public String createQuery() {
        // Nine placeholders: the eight new column values, then the id of the row to change; OR
        // ABORT turns a constraint violation into a thrown exception.
        return "UPDATE OR ABORT `TokenEntity` SET `id` = ?,`tokenId` = ?,`userId` = ?,`blockchain` = ?,`slug` = ?,`amount` = ?,`isEnabled` = ?,`isAttached` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getTokenId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTokenId());
        }
        stmt.bindLong(3, value.getUserId());
        if (value.getBlockchain() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBlockchain());
        }
        if (value.getSlug() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSlug());
        }
        if (value.getAmount() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAmount());
        }
        final int _tmp = value.isEnabled() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        final int _tmp_1 = value.isAttached() ? 1 : 0;
        stmt.bindLong(8, _tmp_1);
        // A null id is bound as NULL in WHERE id = ?, and since NULL = NULL is not true in SQL,
        // such an entity updates no row.
        if (value.getId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getId());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TokenEntity";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TokenEntity token) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfTokenEntity.insertAndReturnId(token);
      // Commit happens only after the insert returns; an exception skips this line and
      // endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TokenEntity token) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle yields the changed-row count, which is discarded, so a token whose id has no row is
      // skipped without any signal.
      __updateAdapterOfTokenEntity.handle(token);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsertList(final List<TokenEntity> tokens) {
    __db.beginTransaction();
    try {
      // Runs the interface's default body inside this transaction, so an exception partway through
      // the list rolls back every write already made in it.
      TokenDao.DefaultImpls.upsertList(this, tokens);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TokenEntity getByTokenId(final String tokenId, final long uid) {
    // Both conditions must hold, so a token with the same tokenId under a different userId is not
    // returned.
    final String _sql = "SELECT * FROM TokenEntity WHERE tokenId = ? AND userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null tokenId binds NULL, and tokenId = NULL matches no row, so the method then returns
    // null.
    if (tokenId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tokenId);
    }
    _argIndex = 2;
    // Argument 2 is the user, e.g. tokenId "x" with uid 42 selects rows where tokenId is 'x' and
    // userId is 42.
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices come from column names, so they stay correct even if the table's column order
      // differs.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBlockchain = CursorUtil.getColumnIndexOrThrow(_cursor, "blockchain");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfIsAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "isAttached");
      final TokenEntity _result;
      // Only the first row is mapped, and with no ORDER BY, SQLite decides which row comes first
      // when several match; no match gives null.
      if (_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTokenId;
        if (_cursor.isNull(_cursorIndexOfTokenId)) {
          _tmpTokenId = null;
        } else {
          _tmpTokenId = _cursor.getString(_cursorIndexOfTokenId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final String _tmpBlockchain;
        if (_cursor.isNull(_cursorIndexOfBlockchain)) {
          _tmpBlockchain = null;
        } else {
          _tmpBlockchain = _cursor.getString(_cursorIndexOfBlockchain);
        }
        final String _tmpSlug;
        if (_cursor.isNull(_cursorIndexOfSlug)) {
          _tmpSlug = null;
        } else {
          _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        }
        final String _tmpAmount;
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _tmpAmount = null;
        } else {
          _tmpAmount = _cursor.getString(_cursorIndexOfAmount);
        }
        final boolean _tmpIsEnabled;
        final int _tmp;
        // Any non-zero stored value reads as true, so both 1 and 2 map to true, and only 0 maps to
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
        _tmpIsEnabled = _tmp != 0;
        final boolean _tmpIsAttached;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAttached);
        _tmpIsAttached = _tmp_1 != 0;
        _result = new TokenEntity(_tmpId,_tmpTokenId,_tmpUserId,_tmpBlockchain,_tmpSlug,_tmpAmount,_tmpIsEnabled,_tmpIsAttached);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs even if mapping throws, and release returns the query object to its pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TokenEntity> getAllByUid(final long uid) {
    // Selects every token of one user, in whatever order SQLite yields them, since the query has
    // no ORDER BY.
    final String _sql = "SELECT * FROM TokenEntity WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfBlockchain = CursorUtil.getColumnIndexOrThrow(_cursor, "blockchain");
      final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfIsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "isEnabled");
      final int _cursorIndexOfIsAttached = CursorUtil.getColumnIndexOrThrow(_cursor, "isAttached");
      // Presizing with getCount avoids regrowth, and with no matching rows the method returns an
      // empty list, never null.
      final List<TokenEntity> _result = new ArrayList<TokenEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TokenEntity _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpTokenId;
        if (_cursor.isNull(_cursorIndexOfTokenId)) {
          _tmpTokenId = null;
        } else {
          _tmpTokenId = _cursor.getString(_cursorIndexOfTokenId);
        }
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        final String _tmpBlockchain;
        if (_cursor.isNull(_cursorIndexOfBlockchain)) {
          _tmpBlockchain = null;
        } else {
          _tmpBlockchain = _cursor.getString(_cursorIndexOfBlockchain);
        }
        final String _tmpSlug;
        if (_cursor.isNull(_cursorIndexOfSlug)) {
          _tmpSlug = null;
        } else {
          _tmpSlug = _cursor.getString(_cursorIndexOfSlug);
        }
        final String _tmpAmount;
        if (_cursor.isNull(_cursorIndexOfAmount)) {
          _tmpAmount = null;
        } else {
          _tmpAmount = _cursor.getString(_cursorIndexOfAmount);
        }
        final boolean _tmpIsEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsEnabled);
        _tmpIsEnabled = _tmp != 0;
        final boolean _tmpIsAttached;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsAttached);
        _tmpIsAttached = _tmp_1 != 0;
        // Each row becomes a new TokenEntity, built with the same constructor argument order as in
        // getByTokenId.
        _item = new TokenEntity(_tmpId,_tmpTokenId,_tmpUserId,_tmpBlockchain,_tmpSlug,_tmpAmount,_tmpIsEnabled,_tmpIsAttached);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No converters are needed because the columns hold only String, long and 0/1 integer values.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
