/*
 * Saves, removes, clears and looks up ProductCategory rows through Room. Inserts and deletes go
 * through adapters built in the constructor, each in its own transaction that rolls back unless
 * setTransactionSuccessful is reached. Lookups match categoryId, not the tableId key the adapters
 * use. getAllCategories and getCategoryById share __query to build objects, while
 * getCategoryByIdCount reads its count directly.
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

import com.norralia.android.seneshop.models.database.ProductCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The @Query table product_category is the schema's ProductCategory.
@SuppressWarnings("unchecked")
public final class ProductCategoryDao_Impl implements ProductCategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProductCategory> __insertionAdapterOfProductCategory;

  private final EntityDeletionOrUpdateAdapter<ProductCategory> __deletionAdapterOfProductCategory;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ProductCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProductCategory = new EntityInsertionAdapter<ProductCategory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a tableId of 0 as NULL, so SQLite picks the key. OR REPLACE makes a
        // clashing insert replace the existing row instead of failing.
        return "INSERT OR REPLACE INTO `ProductCategory` (`tableId`,`categoryId`,`categoryName`,`categorySortOrder`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductCategory value) {
        // Binds the four values in INSERT column order; only categoryName can become NULL, as the
        // other three are integers.
        stmt.bindLong(1, value.getTableId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getCategoryName() == null) stmt.bindNull(3); else stmt.bindString(3, value.getCategoryName());
        stmt.bindLong(4, value.getCategorySortOrder());
      }
    };
    this.__deletionAdapterOfProductCategory = new EntityDeletionOrUpdateAdapter<ProductCategory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ProductCategory` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductCategory value) {
        // Deletion matches on tableId, not categoryId, so a tableId with no row deletes nothing.
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ProductCategory";
      }
    };
  }

  @Override
  public void insert(final ProductCategory category) {
    // Room's check that this blocking call isn't made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProductCategory.insert(category);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ProductCategory category) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProductCategory.handle(category);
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
  public List<ProductCategory> getAllCategories() {
    // With no ORDER BY, categorySortOrder plays no part in the order of the returned list.
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM ProductCategory", 0));
  }

  @Override
  public ProductCategory getCategoryById(final int id) {
    // WHERE id = :id -> categoryId
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ProductCategory WHERE categoryId = ?", 1);
    // The int id is bound as a long, so id 5 matches rows whose categoryId is 5, whatever their
    // tableId.
    _statement.bindLong(1, id);
    final List<ProductCategory> _result = __query(_statement);
    // The first match wins if several rows share the categoryId; no match gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int getCategoryByIdCount(final int id) {
    // WHERE id = :id -> categoryId
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM ProductCategory WHERE categoryId = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) yields one row holding the number of rows with that categoryId, so two rows with
      // categoryId 5 give 2. The 0 applies only if the cursor has no row.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps each row of the given statement to a ProductCategory, then releases that statement.
   */
  private List<ProductCategory> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so their order doesn't matter; a missing column throws
      // before any row is read.
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
      final int _cursorIndexOfCategorySortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "categorySortOrder");
      // Sized to the row count; no rows give an empty list, not null.
      final List<ProductCategory> _result = new ArrayList<ProductCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new ProductCategory(_cursor.getInt(_cursorIndexOfTableId), _cursor.getInt(_cursorIndexOfCategoryId), _cursor.getString(_cursorIndexOfCategoryName), _cursor.getInt(_cursorIndexOfCategorySortOrder)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty immutable list, as all four columns bind as text or integer with no
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
