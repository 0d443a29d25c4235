/*
 * Reads and writes Product rows in a Room-managed SQLite database. Each write method runs one
 * prebuilt adapter or shared statement inside its own transaction and commits only if that
 * statement finishes without throwing. The insert and update adapters share __bind, so parameters
 * 1 to 23 follow one column order, and update adds parameter 24 for its WHERE key. Every query
 * that returns Product rows goes through __query, which maps columns by name and closes the cursor
 * and releases the query even when mapping throws.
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

import com.norralia.android.seneshop.models.database.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The @Query table products is the schema's Product.
@SuppressWarnings("unchecked")
public final class ProductDao_Impl implements ProductDao {
  /**
   * Every adapter and statement below is built on this database, and every transaction here begins
   * and ends on it.
   */
  private final RoomDatabase __db;

  /**
   * Compiled once in the constructor and reused by each insert call.
   */
  private final EntityInsertionAdapter<Product> __insertionAdapterOfProduct;

  /**
   * Deletes by tableId alone; no other field of the passed Product affects which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<Product> __deletionAdapterOfProduct;

  /**
   * Rewrites a whole row matched by tableId, binding all 23 columns plus the key.
   */
  private final EntityDeletionOrUpdateAdapter<Product> __updateAdapterOfProduct;

  /**
   * A single compiled DELETE of every row, acquired and released around each clear() call so later
   * clears can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public ProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProduct = new EntityInsertionAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds NULL instead of a tableId of 0; for an INTEGER PRIMARY KEY column
        // SQLite then assigns a new rowid. OR REPLACE deletes any existing row that conflicts on a
        // unique key before inserting, so inserting a product with an existing tableId overwrites
        // it.
        return "INSERT OR REPLACE INTO `Product` (`tableId`,`id`,`categoryId`,`subCategoryId`,`itemNumber`,`pv`,`productName`,`shortProductName`,`productImage`,`details`,`ingredients`,`productPrice`,`active`,`isForSale`,`isTemporaryOutOfStock`,`itemTypeId`,`brandId`,`productTypeId`,`isFeatured`,`promotionId`,`promotionItemType`,`quantityLimit`,`eventPickupOnly`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        // Shares __bind with the update adapter, so the column list above and the parameter order
        // in __bind must change together.
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfProduct = new EntityDeletionOrUpdateAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Product` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        // Parameter 1 is the WHERE tableId; a Product whose tableId matches no row deletes nothing
        // and raises no error.
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__updateAdapterOfProduct = new EntityDeletionOrUpdateAdapter<Product>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE applies the same conflict rule as the insert: if the new values clash with
        // another row's unique key, that other row is removed. tableId is both set and matched, so
        // it keeps its value.
        return "UPDATE OR REPLACE `Product` SET `tableId` = ?,`id` = ?,`categoryId` = ?,`subCategoryId` = ?,`itemNumber` = ?,`pv` = ?,`productName` = ?,`shortProductName` = ?,`productImage` = ?,`details` = ?,`ingredients` = ?,`productPrice` = ?,`active` = ?,`isForSale` = ?,`isTemporaryOutOfStock` = ?,`itemTypeId` = ?,`brandId` = ?,`productTypeId` = ?,`isFeatured` = ?,`promotionId` = ?,`promotionItemType` = ?,`quantityLimit` = ?,`eventPickupOnly` = ? WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Product value) {
        __bind(stmt, value);
        // Position 24 is the WHERE placeholder, after the 23 SET values bound by __bind; for
        // example tableId 7 is bound at both 1 and 24.
        stmt.bindLong(24, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM Product";
      }
    };
  }

  /**
   * Binds positions 1 to 23 in the exact column order of the INSERT list and the UPDATE SET list;
   * shifting any index here misassigns every later column in both statements.
   */
  private static void __bind(SupportSQLiteStatement stmt, Product value) {
    stmt.bindLong(1, value.getTableId());
    stmt.bindLong(2, value.getId());
    stmt.bindLong(3, value.getCategoryId());
    stmt.bindLong(4, value.getSubCategoryId());
    // Null strings need bindNull, since bindString does not accept a null value; the same pattern
    // repeats for each String column.
    if (value.getItemNumber() == null) stmt.bindNull(5); else stmt.bindString(5, value.getItemNumber());
    // pv and productPrice are bound as doubles and read back with getDouble, so their values pass
    // through SQLite as floating point.
    stmt.bindDouble(6, value.getPv());
    if (value.getProductName() == null) stmt.bindNull(7); else stmt.bindString(7, value.getProductName());
    if (value.getShortProductName() == null) stmt.bindNull(8); else stmt.bindString(8, value.getShortProductName());
    if (value.getProductImage() == null) stmt.bindNull(9); else stmt.bindString(9, value.getProductImage());
    if (value.getDetails() == null) stmt.bindNull(10); else stmt.bindString(10, value.getDetails());
    if (value.getIngredients() == null) stmt.bindNull(11); else stmt.bindString(11, value.getIngredients());
    stmt.bindDouble(12, value.getProductPrice());
    stmt.bindLong(13, value.getActive());
    // Booleans are stored as 1 or 0; __query turns them back into booleans with != 0, so any
    // nonzero stored value reads as true.
    stmt.bindLong(14, value.isForSale() ? 1 : 0);
    stmt.bindLong(15, value.isTemporaryOutOfStock() ? 1 : 0);
    stmt.bindLong(16, value.getItemTypeId());
    stmt.bindLong(17, value.getBrandId());
    stmt.bindLong(18, value.getProductTypeId());
    stmt.bindLong(19, value.isFeatured() ? 1 : 0);
    stmt.bindLong(20, value.getPromotionId());
    stmt.bindLong(21, value.getPromotionItemType());
    stmt.bindLong(22, value.getQuantityLimit());
    stmt.bindLong(23, value.getEventPickupOnly() ? 1 : 0);
  }

  @Override
  public void insert(final Product product) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProduct.insert(product);
      // Skipped if the insert throws, so endTransaction in finally rolls the write back instead of
      // committing it.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Product product) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed; it is discarded here, so an update that matches
      // no tableId passes silently.
      __updateAdapterOfProduct.handle(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Product product) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfProduct.handle(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released only after it ends, so
    // it is handed back even when the delete throws.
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
  public List<Product> getAllProducts() {
    // No ORDER BY, so the list order is whatever SQLite returns.
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM Product", 0));
  }

  @Override
  public Product getProductByItemNumber(final String id) {
    // itemNum -> itemNumber
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Product WHERE itemNumber = ?", 1);
    // A null id binds NULL, and itemNumber = NULL is never true in SQL, so this method then
    // returns null and the count method returns 0.
    if (id == null) _statement.bindNull(1); else _statement.bindString(1, id);
    final List<Product> _result = __query(_statement);
    // With several matching rows only the first one the cursor yields is returned; with none the
    // result is null rather than an exception.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int getProductByItemNumberCount(final String id) {
    // itemNum -> itemNumber
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM Product WHERE itemNumber = ?", 1);
    if (id == null) _statement.bindNull(1); else _statement.bindString(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) always yields one row, so the 0 fallback covers only an empty cursor.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Product> getProductsByCategoryId(final int categoryId) {
    // productCategoryId -> categoryId
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Product WHERE categoryId = ?", 1);
    // categoryId is bound as a long, matching how __bind stores the column.
    _statement.bindLong(1, categoryId);
    return __query(_statement);
  }

  @Override
  public List<Product> getProductsByCategoryAndSubCategoryIds(final int categoryId, final int subCategoryId) {
    // productCategoryId, productSubCategoryId -> categoryId, subCategoryId
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Product WHERE categoryId = ? AND subCategoryId = ?", 2);
    // Both ids must match; a product in the right category but another subcategory is excluded.
    _statement.bindLong(1, categoryId);
    _statement.bindLong(2, subCategoryId);
    return __query(_statement);
  }

  @Override
  public List<Product> getProductsBySearch(final String searchText) {
    // title -> productName
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Product WHERE productName LIKE '%' || ? || '%'", 1);
    // The pattern is built in SQL as '%' || text || '%', so "tea" matches any name containing
    // "tea"; SQLite LIKE ignores ASCII case, % and _ typed by the user act as wildcards, and a
    // null text makes the pattern NULL, which matches nothing.
    if (searchText == null) _statement.bindNull(1); else _statement.bindString(1, searchText);
    return __query(_statement);
  }

  private List<Product> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once, before the loop; a column missing from the result
      // makes getColumnIndexOrThrow throw, so every query passed in must select all 23 columns.
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfSubCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryId");
      final int _cursorIndexOfItemNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "itemNumber");
      final int _cursorIndexOfPv = CursorUtil.getColumnIndexOrThrow(_cursor, "pv");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
      final int _cursorIndexOfShortProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortProductName");
      final int _cursorIndexOfProductImage = CursorUtil.getColumnIndexOrThrow(_cursor, "productImage");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients");
      final int _cursorIndexOfProductPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "productPrice");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfIsForSale = CursorUtil.getColumnIndexOrThrow(_cursor, "isForSale");
      final int _cursorIndexOfIsTemporaryOutOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemporaryOutOfStock");
      final int _cursorIndexOfItemTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemTypeId");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfProductTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "productTypeId");
      final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
      final int _cursorIndexOfPromotionId = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionId");
      final int _cursorIndexOfPromotionItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionItemType");
      final int _cursorIndexOfQuantityLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "quantityLimit");
      final int _cursorIndexOfEventPickupOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "eventPickupOnly");
      // Presized from the row count; an empty result gives an empty list, never null.
      final List<Product> _result = new ArrayList<Product>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Arguments follow the Product constructor's parameter order, which matches the bind order
        // in __bind; the four boolean columns are read as int and compared with 0.
        _result.add(new Product(_cursor.getInt(_cursorIndexOfTableId), _cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfCategoryId), _cursor.getInt(_cursorIndexOfSubCategoryId), _cursor.getString(_cursorIndexOfItemNumber), _cursor.getDouble(_cursorIndexOfPv), _cursor.getString(_cursorIndexOfProductName), _cursor.getString(_cursorIndexOfShortProductName), _cursor.getString(_cursorIndexOfProductImage), _cursor.getString(_cursorIndexOfDetails), _cursor.getString(_cursorIndexOfIngredients), _cursor.getDouble(_cursorIndexOfProductPrice), _cursor.getInt(_cursorIndexOfActive), _cursor.getInt(_cursorIndexOfIsForSale) != 0, _cursor.getInt(_cursorIndexOfIsTemporaryOutOfStock) != 0, _cursor.getInt(_cursorIndexOfItemTypeId), _cursor.getInt(_cursorIndexOfBrandId), _cursor.getInt(_cursorIndexOfProductTypeId), _cursor.getInt(_cursorIndexOfIsFeatured) != 0, _cursor.getInt(_cursorIndexOfPromotionId), _cursor.getInt(_cursorIndexOfPromotionItemType), _cursor.getInt(_cursorIndexOfQuantityLimit), _cursor.getInt(_cursorIndexOfEventPickupOnly) != 0));
      }
      return _result;
    } finally {
      // Runs on success and on exception, so the cursor is closed and the pooled query returned
      // for reuse on every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every field maps straight to a long, double or string binding
   * and needs no type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
