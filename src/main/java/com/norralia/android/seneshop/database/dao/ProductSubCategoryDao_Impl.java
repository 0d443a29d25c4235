/*
 * Stores and looks up ProductSubCategory rows, each pairing a subcategory with its parent
 * category's id and name. Insert, delete and clear each run one prebuilt statement in its own
 * transaction that commits only when the statement does not throw. Lookups by subcategory id or
 * category id, and the full listing, share __query to turn cursor rows into objects, while the
 * count lookup reads a single integer. Unlike the product store, rows here are never updated in
 * place; changing one means inserting over it or deleting it.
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

import com.norralia.android.seneshop.models.database.ProductSubCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The @Query table product_sub_category is the schema's ProductSubCategory.
@SuppressWarnings("unchecked")
public final class ProductSubCategoryDao_Impl implements ProductSubCategoryDao {
  /**
   * The one database on which every statement here is prepared and every transaction runs.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProductSubCategory> __insertionAdapterOfProductSubCategory;

  private final EntityDeletionOrUpdateAdapter<ProductSubCategory> __deletionAdapterOfProductSubCategory;

  /**
   * Shared compiled DELETE of all rows, reused across clear() calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ProductSubCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProductSubCategory = new EntityInsertionAdapter<ProductSubCategory>(__db) {
      @Override
      public String createQuery() {
        // A tableId of 0 is bound as NULL through nullif, so SQLite assigns the key for an INTEGER
        // PRIMARY KEY column; OR REPLACE makes a reinsert with an existing key overwrite that row.
        return "INSERT OR REPLACE INTO `ProductSubCategory` (`tableId`,`subCategoryId`,`subCategoryName`,`subCategorySortOrder`,`categoryId`,`categoryName`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductSubCategory value) {
        stmt.bindLong(1, value.getTableId());
        stmt.bindLong(2, value.getSubCategoryId());
        // Name columns may be null, so they are bound with bindNull rather than bindString.
        if (value.getSubCategoryName() == null) stmt.bindNull(3); else stmt.bindString(3, value.getSubCategoryName());
        stmt.bindLong(4, value.getSubCategorySortOrder());
        stmt.bindLong(5, value.getCategoryId());
        if (value.getCategoryName() == null) stmt.bindNull(6); else stmt.bindString(6, value.getCategoryName());
      }
    };
    this.__deletionAdapterOfProductSubCategory = new EntityDeletionOrUpdateAdapter<ProductSubCategory>(__db) {
      @Override
      public String createQuery() {
        // Matches only on tableId; subCategoryId and the other fields of the passed object are
        // ignored when choosing the row.
        return "DELETE FROM `ProductSubCategory` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductSubCategory value) {
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ProductSubCategory";
      }
    };
  }

  @Override
  public void insert(final ProductSubCategory productSubCategory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // change back.
      __insertionAdapterOfProductSubCategory.insert(productSubCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ProductSubCategory productSubCategory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting an object whose tableId is not stored changes no rows and raises no error.
      __deletionAdapterOfProductSubCategory.handle(productSubCategory);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, so the shared statement returns
    // to its pool even on failure.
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
  public List<ProductSubCategory> getAllSubCategories() {
    // No ORDER BY, so rows come back in whatever order SQLite returns; subCategorySortOrder is not
    // applied here.
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM ProductSubCategory", 0));
  }

  @Override
  public ProductSubCategory getSubCategoryById(final int id) {
    // WHERE id = :id -> subCategoryId
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ProductSubCategory WHERE subCategoryId = ?", 1);
    // Matched against subCategoryId, not tableId, so this finds a subcategory by its own id rather
    // than by its row key.
    _statement.bindLong(1, id);
    final List<ProductSubCategory> _result = __query(_statement);
    // If several rows share a subCategoryId, only the first one the cursor yields is returned;
    // none gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int getSubCategoryByIdCount(final int id) {
    // WHERE id = :id -> subCategoryId
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM ProductSubCategory WHERE subCategoryId = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) returns one row even with no match, so this normally reads 0 from the cursor
      // rather than using the fallback.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ProductSubCategory> getSubCategoriesByCategoryId(final int categoryId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ProductSubCategory WHERE categoryId = ?", 1);
    _statement.bindLong(1, categoryId);
    // Returns an empty list when the category has no subcategories.
    return __query(_statement);
  }

  private List<ProductSubCategory> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so a query passed here must select all six, or
      // getColumnIndexOrThrow throws.
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfSubCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryId");
      final int _cursorIndexOfSubCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryName");
      final int _cursorIndexOfSubCategorySortOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategorySortOrder");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
      // Presized from the cursor's row count; the loop fills it in cursor order.
      final List<ProductSubCategory> _result = new ArrayList<ProductSubCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new ProductSubCategory(_cursor.getInt(_cursorIndexOfTableId), _cursor.getInt(_cursorIndexOfSubCategoryId), _cursor.getString(_cursorIndexOfSubCategoryName), _cursor.getInt(_cursorIndexOfSubCategorySortOrder), _cursor.getInt(_cursorIndexOfCategoryId), _cursor.getString(_cursorIndexOfCategoryName)));
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query run on every path, including a failed mapping.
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
