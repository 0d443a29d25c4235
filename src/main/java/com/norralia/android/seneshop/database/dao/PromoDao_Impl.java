/*
 * Keeps a replaceable list of Promo rows, each a tableId with src and link strings. Writes go
 * through prebuilt adapters or a shared statement, each inside its own transaction that commits
 * only if the statement completes. Insertion takes a whole list, so a batch of promos lands in one
 * transaction, and getAllPromos reads every row back in one query.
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

import com.norralia.android.seneshop.models.database.Promo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The @Query table promos is the schema's Promo.
@SuppressWarnings("unchecked")
public final class PromoDao_Impl implements PromoDao {
  /**
   * The database on which all three write statements are prepared and every transaction runs.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Promo> __insertionAdapterOfPromo;

  private final EntityDeletionOrUpdateAdapter<Promo> __deletionAdapterOfPromo;

  /**
   * One compiled DELETE of every row, acquired and released by each clear() call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public PromoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPromo = new EntityInsertionAdapter<Promo>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a tableId of 0 into NULL so SQLite can assign a rowid for an INTEGER
        // PRIMARY KEY column; OR REPLACE lets a promo with an existing key overwrite the stored
        // one.
        return "INSERT OR REPLACE INTO `Promo` (`tableId`,`src`,`link`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Promo value) {
        stmt.bindLong(1, value.getTableId());
        // src and link may be null and are then stored as SQL NULL.
        if (value.getSrc() == null) stmt.bindNull(2); else stmt.bindString(2, value.getSrc());
        if (value.getLink() == null) stmt.bindNull(3); else stmt.bindString(3, value.getLink());
      }
    };
    this.__deletionAdapterOfPromo = new EntityDeletionOrUpdateAdapter<Promo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Promo` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Promo value) {
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Promo";
      }
    };
  }

  @Override
  public void insert(final List<Promo> promo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter inserts each list element in turn inside this one transaction, so if any
      // insert throws, none of the batch is committed; an empty list commits with no rows added.
      __insertionAdapterOfPromo.insert(promo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Promo promo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by tableId only; an unknown key deletes nothing.
      __deletionAdapterOfPromo.handle(promo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in finally after the transaction ends, so it is returned
    // even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<Promo> getAllPromos() {
    // No ORDER BY, so promos come back in SQLite's order, not necessarily insertion order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Promo", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfSrc = CursorUtil.getColumnIndexOrThrow(_cursor, "src");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
      // Presized from the row count; no rows gives an empty list, not null.
      final List<Promo> _result = new ArrayList<Promo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Promo(_cursor.getInt(_cursorIndexOfTableId), _cursor.getString(_cursorIndexOfSrc), _cursor.getString(_cursorIndexOfLink)));
      }
      return _result;
    } finally {
      // Closes the cursor and releases the query on success and on exception alike.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
