/*
 * Saves, removes, clears and lists LoginData rows through Room. There is no update adapter, so
 * rows change only by insert or removal. The constructor builds the insert and delete adapters
 * plus a shared clear statement on the given RoomDatabase. Every write runs in its own
 * transaction, which rolls back unless setTransactionSuccessful is reached. getLoginData returns
 * every stored row, rebuilt by column name.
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

import com.norralia.android.seneshop.models.database.LoginData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The @Query table login_data is the schema's LoginData.
@SuppressWarnings("unchecked")
public final class LoginDataDao_Impl implements LoginDataDao {
  /**
   * Database that every adapter, write and query below runs against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LoginData> __insertionAdapterOfLoginData;

  private final EntityDeletionOrUpdateAdapter<LoginData> __deletionAdapterOfLoginData;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public LoginDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLoginData = new EntityInsertionAdapter<LoginData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a tableId of 0 as NULL, so SQLite picks the key. OR REPLACE makes an
        // insert that clashes on a unique key replace the existing row; this is the only way this
        // class rewrites a row.
        return "INSERT OR REPLACE INTO `LoginData` (`tableId`,`accessToken`,`tokenType`,`expiresIn`,`country`,`distId`,`error`,`expirationDateTime`,`password`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginData value) {
        // Binds parameters 1 to 9 in INSERT column order; each null string field becomes SQL NULL.
        stmt.bindLong(1, value.getTableId());
        if (value.getAccessToken() == null) stmt.bindNull(2); else stmt.bindString(2, value.getAccessToken());
        if (value.getTokenType() == null) stmt.bindNull(3); else stmt.bindString(3, value.getTokenType());
        if (value.getExpiresIn() == null) stmt.bindNull(4); else stmt.bindString(4, value.getExpiresIn());
        if (value.getCountry() == null) stmt.bindNull(5); else stmt.bindString(5, value.getCountry());
        if (value.getDistId() == null) stmt.bindNull(6); else stmt.bindString(6, value.getDistId());
        if (value.getError() == null) stmt.bindNull(7); else stmt.bindString(7, value.getError());
        // expirationDateTime is bound as a 64-bit integer, unlike expiresIn, which is stored as
        // text.
        stmt.bindLong(8, value.getExpirationDateTime());
        if (value.getPassword() == null) stmt.bindNull(9); else stmt.bindString(9, value.getPassword());
      }
    };
    this.__deletionAdapterOfLoginData = new EntityDeletionOrUpdateAdapter<LoginData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `LoginData` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LoginData value) {
        // Deletion matches on tableId alone, so a tableId that matches no row deletes nothing.
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM LoginData";
      }
    };
  }

  @Override
  public void insert(final LoginData loginData) {
    // Room's check that this blocking call isn't made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, endTransaction rolls it back because setTransactionSuccessful was
      // never reached.
      __insertionAdapterOfLoginData.insert(loginData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LoginData loginData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLoginData.handle(loginData);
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
  public List<LoginData> getLoginData() {
    // There are no placeholders, so no bind arguments are reserved. With no ORDER BY, the rows
    // come back in no set order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LoginData", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so SELECT * order doesn't matter; a missing column throws
      // before any row is read.
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "accessToken");
      final int _cursorIndexOfTokenType = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenType");
      final int _cursorIndexOfExpiresIn = CursorUtil.getColumnIndexOrThrow(_cursor, "expiresIn");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDistId = CursorUtil.getColumnIndexOrThrow(_cursor, "distId");
      final int _cursorIndexOfError = CursorUtil.getColumnIndexOrThrow(_cursor, "error");
      final int _cursorIndexOfExpirationDateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationDateTime");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<LoginData> _result = new ArrayList<LoginData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // expirationDateTime is read with getLong to match bindLong; the string fields read NULL
        // back as null.
        _result.add(new LoginData(_cursor.getInt(_cursorIndexOfTableId), _cursor.getString(_cursorIndexOfAccessToken), _cursor.getString(_cursorIndexOfTokenType), _cursor.getString(_cursorIndexOfExpiresIn), _cursor.getString(_cursorIndexOfCountry), _cursor.getString(_cursorIndexOfDistId), _cursor.getString(_cursorIndexOfError), _cursor.getLong(_cursorIndexOfExpirationDateTime), _cursor.getString(_cursorIndexOfPassword)));
      }
      return _result;
    } finally {
      // Closes the cursor and releases the pooled query even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty immutable list, as every column binds as text or integer with no converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
