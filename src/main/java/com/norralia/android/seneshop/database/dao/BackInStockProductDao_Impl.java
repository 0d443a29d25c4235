/*
 * Stores, updates, removes, counts and looks up BackInStockProduct rows through Room. Writes use
 * adapters built once in the constructor, and each write runs in its own transaction that rolls
 * back unless setTransactionSuccessful is reached. Inserts skip a row that clashes with an
 * existing key, while updates overwrite. All reads go through two helpers: __query maps each
 * returned row into a list, and __count reads the one integer a count(*) query yields. Both
 * helpers close the cursor and release the statement they are given, so each caller passes a
 * freshly acquired query and doesn't touch it afterwards.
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

import com.norralia.android.seneshop.models.database.BackInStockProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The @Query table back_in_stock is the schema's BackInStockProduct.
@SuppressWarnings("unchecked")
public final class BackInStockProductDao_Impl implements BackInStockProductDao {
  /**
   * Database that every adapter, write and query below runs against.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BackInStockProduct> __insertionAdapterOfBackInStockProduct;

  private final EntityDeletionOrUpdateAdapter<BackInStockProduct> __deletionAdapterOfBackInStockProduct;

  private final EntityDeletionOrUpdateAdapter<BackInStockProduct> __updateAdapterOfBackInStockProduct;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public BackInStockProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackInStockProduct = new EntityInsertionAdapter<BackInStockProduct>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE silently drops a row that clashes on a unique key and leaves the existing row
        // as it was. nullif(?, 0) stores a tableId of 0 as NULL, so SQLite picks the key.
        return "INSERT OR IGNORE INTO `BackInStockProduct` (`tableId`,`productSKU`,`productName`,`pv`,`unitPrice`,`countryCode`,`image`,`productDetails`,`productIngredients`,`availableOn`,`updatedBy`,`isViewed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackInStockProduct value) {
        __bind(stmt, value);
      }
    };
    this.__deletionAdapterOfBackInStockProduct = new EntityDeletionOrUpdateAdapter<BackInStockProduct>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `BackInStockProduct` WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackInStockProduct value) {
        // Deletion matches on tableId alone; the other fields of the passed product play no part.
        stmt.bindLong(1, value.getTableId());
      }
    };
    this.__updateAdapterOfBackInStockProduct = new EntityDeletionOrUpdateAdapter<BackInStockProduct>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `BackInStockProduct` SET `tableId` = ?,`productSKU` = ?,`productName` = ?,`pv` = ?,`unitPrice` = ?,`countryCode` = ?,`image` = ?,`productDetails` = ?,`productIngredients` = ?,`availableOn` = ?,`updatedBy` = ?,`isViewed` = ? WHERE `tableId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackInStockProduct value) {
        __bind(stmt, value);
        // Parameter 13 is the WHERE key after the twelve SET values. The same tableId fills both,
        // so the key never changes.
        stmt.bindLong(13, value.getTableId());
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM BackInStockProduct";
      }
    };
  }

  /**
   * Binds parameters 1 to 12 in the column order that the INSERT and UPDATE share; null strings
   * become SQL NULL.
   */
  private static void __bind(SupportSQLiteStatement stmt, BackInStockProduct value) {
    stmt.bindLong(1, value.getTableId());
    if (value.getProductSKU() == null) stmt.bindNull(2); else stmt.bindString(2, value.getProductSKU());
    if (value.getProductName() == null) stmt.bindNull(3); else stmt.bindString(3, value.getProductName());
    // pv and unitPrice go in as doubles, so a unitPrice of 19.99 is stored as a REAL.
    stmt.bindDouble(4, value.getPv());
    stmt.bindDouble(5, value.getUnitPrice());
    if (value.getCountryCode() == null) stmt.bindNull(6); else stmt.bindString(6, value.getCountryCode());
    if (value.getImage() == null) stmt.bindNull(7); else stmt.bindString(7, value.getImage());
    if (value.getProductDetails() == null) stmt.bindNull(8); else stmt.bindString(8, value.getProductDetails());
    if (value.getProductIngredients() == null) stmt.bindNull(9); else stmt.bindString(9, value.getProductIngredients());
    if (value.getAvailableOn() == null) stmt.bindNull(10); else stmt.bindString(10, value.getAvailableOn());
    if (value.getUpdatedBy() == null) stmt.bindNull(11); else stmt.bindString(11, value.getUpdatedBy());
    // isViewed is stored as 1 or 0, which getNotViewedCount relies on when it counts rows with
    // isViewed = 0.
    stmt.bindLong(12, value.isViewed() ? 1 : 0);
  }

  @Override
  public void insert(final List<BackInStockProduct> products) {
    // Room's check that this blocking call isn't made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in within one transaction. A row skipped by OR IGNORE doesn't undo the others,
      // but any thrown error rolls back the whole list.
      __insertionAdapterOfBackInStockProduct.insert(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final BackInStockProduct product) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBackInStockProduct.insert(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final BackInStockProduct product) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A tableId that matches no row updates nothing and doesn't fail.
      __updateAdapterOfBackInStockProduct.handle(product);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BackInStockProduct product) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBackInStockProduct.handle(product);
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
  public List<BackInStockProduct> getAll() {
    // The fresh query is handed to __query, which releases it.
    return __query(RoomSQLiteQuery.acquire("SELECT * FROM BackInStockProduct", 0));
  }

  @Override
  public BackInStockProduct getBackInStockProduct(final String sku) {
    // itemNumber -> productSKU
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BackInStockProduct WHERE productSKU = ?", 1);
    // A null sku binds NULL, and productSKU = NULL is never true in SQL, so a null sku finds no
    // row.
    if (sku == null) _statement.bindNull(1); else _statement.bindString(1, sku);
    final List<BackInStockProduct> _result = __query(_statement);
    // The first match wins when several rows share the SKU; no match gives null.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public int getProductCount(final String sku) {
    // itemNumber -> productSKU
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM BackInStockProduct WHERE productSKU = ?", 1);
    if (sku == null) _statement.bindNull(1); else _statement.bindString(1, sku);
    // __count gives 0 when nothing matches, including for a null sku.
    return __count(_statement);
  }

  /**
   * Counts the rows whose isViewed was false when __bind wrote them.
   */
  @Override
  public int getNotViewedCount() {
    // hasBeenViewed -> isViewed
    return __count(RoomSQLiteQuery.acquire("SELECT count(*) FROM BackInStockProduct WHERE isViewed = 0", 0));
  }

  /**
   * Reads column 0 of the first row, which holds the count(*) value, and returns 0 if there is no
   * row at all. For example, three matching rows give 3. It releases the statement it is given.
   */
  private int __count(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Shared by getAll and the SKU lookup. It maps the rows of any statement that selects all
   * BackInStockProduct columns, then releases that statement.
   */
  private List<BackInStockProduct> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so SELECT * order doesn't matter; a missing column throws
      // before any row is read.
      final int _cursorIndexOfTableId = CursorUtil.getColumnIndexOrThrow(_cursor, "tableId");
      final int _cursorIndexOfProductSKU = CursorUtil.getColumnIndexOrThrow(_cursor, "productSKU");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
      final int _cursorIndexOfPv = CursorUtil.getColumnIndexOrThrow(_cursor, "pv");
      final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unitPrice");
      final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "countryCode");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfProductDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "productDetails");
      final int _cursorIndexOfProductIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "productIngredients");
      final int _cursorIndexOfAvailableOn = CursorUtil.getColumnIndexOrThrow(_cursor, "availableOn");
      final int _cursorIndexOfUpdatedBy = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedBy");
      final int _cursorIndexOfIsViewed = CursorUtil.getColumnIndexOrThrow(_cursor, "isViewed");
      // Sized to the row count; no rows give an empty list, not null.
      final List<BackInStockProduct> _result = new ArrayList<BackInStockProduct>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // pv and unitPrice come back through getDouble, and isViewed through != 0, mirroring
        // __bind.
        _result.add(new BackInStockProduct(_cursor.getInt(_cursorIndexOfTableId), _cursor.getString(_cursorIndexOfProductSKU), _cursor.getString(_cursorIndexOfProductName), _cursor.getDouble(_cursorIndexOfPv), _cursor.getDouble(_cursorIndexOfUnitPrice), _cursor.getString(_cursorIndexOfCountryCode), _cursor.getString(_cursorIndexOfImage), _cursor.getString(_cursorIndexOfProductDetails), _cursor.getString(_cursorIndexOfProductIngredients), _cursor.getString(_cursorIndexOfAvailableOn), _cursor.getString(_cursorIndexOfUpdatedBy), _cursor.getInt(_cursorIndexOfIsViewed) != 0));
      }
      return _result;
    } finally {
      // Runs whether or not mapping throws, so the cursor is closed and the statement released on
      // every path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty immutable list, as every column binds as text, double, integer or 0/1 with no
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
