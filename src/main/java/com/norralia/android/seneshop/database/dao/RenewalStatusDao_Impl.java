/*
 * Stores renewal state as rows of a flag plus agreement and message text, with getRenewalStatus
 * reading back only the first. Insert, update and delete each use a prebuilt adapter in its own
 * transaction; insert and update share __bind for positions 1 to 5, and update adds position 6 as
 * its WHERE key. clear empties the table through a shared statement, and the count query lets
 * callers see how many rows exist.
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

import com.norralia.android.seneshop.models.database.RenewalStatus;

import java.util.Collections;
import java.util.List;

// The @Query table renewal_status is the schema's RenewalStatus.
@SuppressWarnings("unchecked")
public final class RenewalStatusDao_Impl implements RenewalStatusDao {
  /**
   * Every adapter and statement below is prepared on this database, and all transactions begin and
   * end on it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RenewalStatus> __insertionAdapterOfRenewalStatus;

  private final EntityDeletionOrUpdateAdapter<RenewalStatus> __deletionAdapterOfRenewalStatus;

  /**
   * Rewrites every column of the row whose tableId matches the passed object.
   */
  private final EntityDeletionOrUpdateAdapter<RenewalStatus> __updateAdapterOfRenewalStatus;

  /**
   * Shared compiled DELETE of all rows, reused across clear() calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public RenewalStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRenewalStatus = new EntityInsertionAdapter<RenewalStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL for a tableId of 0, so SQLite assigns the key for an INTEGER PRIMARY
        // KEY column; OR REPLACE overwrites a row that already holds the same key.
        return "INSERT OR REPLACE INTO `RenewalStatus` (`tableId`,`needsToRenew`,`renewalAgreementText`,`renewalMessageTitle`,`renewalMessageContent`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RenewalStatus value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfRenewalStatus = new EntityDeletionOrUpdateAdapter<RenewalStatus>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RenewalStatus` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RenewalStatus value) {
        // Only tableId decides which row goes; a key with no stored row deletes nothing.
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__updateAdapterOfRenewalStatus = new EntityDeletionOrUpdateAdapter<RenewalStatus>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any other row whose unique key would clash with the new values;
        // tableId is set to the value it is matched on, so the key stays the same.
        return "UPDATE OR REPLACE `RenewalStatus` SET `tableId` = ?,`needsToRenew` = ?,`renewalAgreementText` = ?,`renewalMessageTitle` = ?,`renewalMessageContent` = ? WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RenewalStatus value) {
        __bind(stmt, value);
        // Parameter 6 is the WHERE placeholder after the five SET values; tableId 3, for example,
        // is bound at positions 1 and 6.
        stmt.bindLong(6, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM RenewalStatus";
      }
    };
  }

  /**
   * Binds positions 1 to 5 in the order of both the INSERT column list and the UPDATE SET list;
   * both statements rely on that shared order.
   */
  private static void __bind(SupportSQLiteStatement stmt, RenewalStatus value) {
    stmt.bindLong(1, value.getTableId());
    // The flag is stored as 1 or 0 and read back with != 0, so any nonzero stored value reads as
    // true.
    stmt.bindLong(2, value.getNeedsToRenew() ? 1 : 0);
    // Each text column may be null, so it is bound with bindNull rather than bindString.
    if (value.getRenewalAgreementText() == null) stmt.bindNull(3); else stmt.bindString(3, value.getRenewalAgreementText());
    if (value.getRenewalMessageTitle() == null) stmt.bindNull(4); else stmt.bindString(4, value.getRenewalMessageTitle());
    if (value.getRenewalMessageContent() == null) stmt.bindNull(5); else stmt.bindString(5, value.getRenewalMessageContent());
  }

  @Override
  public void insert(final RenewalStatus renewalStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the insert
      // back.
      __insertionAdapterOfRenewalStatus.insert(renewalStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RenewalStatus renewalStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row count returned by handle is discarded, so updating a tableId that is not stored
      // raises no error.
      __updateAdapterOfRenewalStatus.handle(renewalStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RenewalStatus renewalStatus) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRenewalStatus.handle(renewalStatus);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, so the shared statement is
    // returned on every path.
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
  public RenewalStatus getRenewalStatus() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM RenewalStatus", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfNeedsToRenew = CursorUtil.getColumnIndexOrThrow(_cursor, "needsToRenew");
      final int _cursorIndexOfRenewalAgreementText = CursorUtil.getColumnIndexOrThrow(_cursor, "renewalAgreementText");
      final int _cursorIndexOfRenewalMessageTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "renewalMessageTitle");
      final int _cursorIndexOfRenewalMessageContent = CursorUtil.getColumnIndexOrThrow(_cursor, "renewalMessageContent");
      // Only the first row is mapped; with several rows the one chosen depends on SQLite's order,
      // since the query has no ORDER BY.
      if (_cursor.moveToFirst()) {
        // The first five arguments come from the columns; the sixth constructor argument has no
        // column in this query and is passed as null.
        return new RenewalStatus(_cursor.getInt(_cursorIndexOfTableId), _cursor.getInt(_cursorIndexOfNeedsToRenew) != 0, _cursor.getString(_cursorIndexOfRenewalAgreementText), _cursor.getString(_cursorIndexOfRenewalMessageTitle), _cursor.getString(_cursorIndexOfRenewalMessageContent), null);
      }
      // An empty table gives null rather than an exception.
      return null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getRenewalStatusCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM RenewalStatus", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) always yields one row, so the 0 fallback applies only to an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every field binds directly as a long or string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
