/*
 * Saves, changes, removes and lists Agreement rows through Room. The constructor builds insert,
 * update and delete adapters plus a shared clear statement on the given RoomDatabase. Each public
 * write runs inside its own transaction, which rolls back unless setTransactionSuccessful is
 * reached. Insert and update fill their ten values through __bind. getAgreements rebuilds every
 * row by column name and turns the stored 0/1 integers back into booleans.
 */
package com.norralia.android.seneshop.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norralia.android.seneshop.models.database.Agreement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The @Query table agreements is the schema's Agreement.
@SuppressWarnings("unchecked")
public final class AgreementDao_Impl implements AgreementDao {
  /**
   * Database that every adapter, write and query below runs against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Agreement> __insertionAdapterOfAgreement;

  private final EntityDeletionOrUpdateAdapter<Agreement> __deletionAdapterOfAgreement;

  private final EntityDeletionOrUpdateAdapter<Agreement> __updateAdapterOfAgreement;

  /**
   * Reused DELETE for clear; each call acquires it and must release it so the next call can take
   * it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public AgreementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAgreement = new EntityInsertionAdapter<Agreement>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a tableId of 0 as NULL, so SQLite picks the key. OR REPLACE makes a
        // row that clashes on a unique key overwrite the existing one instead of failing.
        return "INSERT OR REPLACE INTO `Agreement` (`tableId`,`acceptLabel`,`acceptType`,`affirmative`,`content`,`id`,`name`,`title`,`version`,`isSelected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Agreement value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfAgreement = new EntityDeletionOrUpdateAdapter<Agreement>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Agreement` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Agreement value) {
        // Only the key is bound, so a tableId that matches no row deletes nothing.
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__updateAdapterOfAgreement = new EntityDeletionOrUpdateAdapter<Agreement>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `Agreement` SET `tableId` = ?,`acceptLabel` = ?,`acceptType` = ?,`affirmative` = ?,`content` = ?,`id` = ?,`name` = ?,`title` = ?,`version` = ?,`isSelected` = ? WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Agreement value) {
        __bind(stmt, value);
        // The ten SET values come first, then the WHERE key at 11. The row's own tableId fills
        // both, so update never changes the key.
        stmt.bindLong(11, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Agreement";
      }
    };
  }

  /**
   * Binds parameters 1 to 10 in the column order that both statements share. Null strings become
   * SQL NULL and booleans become 1 or 0, so affirmative true binds 1 at position 4.
   */
  private static void __bind(SupportSQLiteStatement stmt, Agreement value) {
    stmt.bindLong(1, value.getTableId());
    if (value.getAcceptLabel() == null) stmt.bindNull(2); else stmt.bindString(2, value.getAcceptLabel());
    if (value.getAcceptType() == null) stmt.bindNull(3); else stmt.bindString(3, value.getAcceptType());
    stmt.bindLong(4, value.getAffirmative() ? 1 : 0);
    if (value.getContent() == null) stmt.bindNull(5); else stmt.bindString(5, value.getContent());
    stmt.bindLong(6, value.getId());
    if (value.getName() == null) stmt.bindNull(7); else stmt.bindString(7, value.getName());
    if (value.getTitle() == null) stmt.bindNull(8); else stmt.bindString(8, value.getTitle());
    if (value.getVersion() == null) stmt.bindNull(9); else stmt.bindString(9, value.getVersion());
    stmt.bindLong(10, value.isSelected() ? 1 : 0);
  }

  @Override
  public void insert(final List<Agreement> agreements) {
    // Room's check that this blocking call isn't made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in within one transaction, so if any row throws, every row of this
      // call rolls back.
      __insertionAdapterOfAgreement.insert(agreements);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Agreement agreement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAgreement.handle(agreement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Agreement agreement) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAgreement.handle(agreement);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally after the transaction ends, so the shared statement comes back even if
      // the delete throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Agreement> getAgreements() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Agreement", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so the order SELECT * returns them in doesn't matter; a
      // missing column throws.
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfAcceptLabel = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptLabel");
      final int _cursorIndexOfAcceptType = CursorUtil.getColumnIndexOrThrow(_cursor, "acceptType");
      final int _cursorIndexOfAffirmative = CursorUtil.getColumnIndexOrThrow(_cursor, "affirmative");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfIsSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<Agreement> _result = new ArrayList<Agreement>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Values that __bind wrote as 1 or 0 come back through != 0, so any nonzero value reads as
        // true.
        _result.add(new Agreement(_cursor.getInt(_cursorIndexOfTableId), _cursor.getString(_cursorIndexOfAcceptLabel), _cursor.getString(_cursorIndexOfAcceptType), _cursor.getInt(_cursorIndexOfAffirmative) != 0, _cursor.getString(_cursorIndexOfContent), _cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfVersion), _cursor.getInt(_cursorIndexOfIsSelected) != 0));
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the pooled query is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty immutable list, as every column binds as text, integer or 0/1 with no
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
