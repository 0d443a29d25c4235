/*
 * Stores, changes and reads FeaturedProduct objects in the SQLite table `FeaturedProduct` through
 * a RoomDatabase. The constructor builds one reusable statement helper per write kind: insert,
 * delete by id, update by id, and a clear-all delete. The public write methods each wrap one of
 * these helpers in a transaction on the shared database. The read methods run SELECT queries and
 * copy each cursor row into a new FeaturedProduct by column name. Booleans go into the table as
 * 0/1 integers and come back as "non-zero means true". Null strings are written as SQL NULL and
 * read back as null, so every object survives a write-then-read round trip with the same values.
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

import com.norralia.android.seneshop.models.FeaturedProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the FeaturedProductDao interface against one RoomDatabase. Every field is final and
 * assigned once in the constructor, so an instance is fully wired before any method can run. All
 * methods share the same `__db`, so their transactions and queries always go to the same database
 * connection pool.
 */
@SuppressWarnings("unchecked")
public final class FeaturedProductDao_Impl implements FeaturedProductDao {
  /**
   * The database that every adapter, shared statement and query in this class is bound to. The
   * methods call beginTransaction/endTransaction on it, so all writes through this object are
   * committed or rolled back here.
   */
  private final RoomDatabase __db;

  /**
   * Turns one FeaturedProduct (or each element of a list) into one INSERT. It compiles the SQL
   * from createQuery once and rebinds it per entity.
   */
  private final EntityInsertionAdapter<FeaturedProduct> __insertionAdapterOfFeaturedProduct;

  /**
   * Deletes a row chosen only by the entity's id; no other field of the passed object affects
   * which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<FeaturedProduct> __deletionAdapterOfFeaturedProduct;

  /**
   * Rewrites all 39 columns of the row whose id matches the entity's id. It binds 40 values in
   * total: 39 for SET and one more for WHERE.
   */
  private final EntityDeletionOrUpdateAdapter<FeaturedProduct> __updateAdapterOfFeaturedProduct;

  /**
   * Holds the parameterless clear-all DELETE. It must be acquired and released in pairs so the
   * underlying compiled statement can be reused by later calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  /**
   * Stores the database and builds all four statement helpers up front. No SQL runs here; each
   * helper only compiles its query the first time it is used.
   */
  public FeaturedProductDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert helper. Its createQuery fixes the column order, and its bind method must fill
    // placeholders 1 to 39 in exactly that order. Adding, removing or reordering a column means
    // changing both places together, or values land in the wrong columns.
    this.__insertionAdapterOfFeaturedProduct = new EntityInsertionAdapter<FeaturedProduct>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a row that breaks a table constraint fail the statement with an exception
        // instead of replacing or skipping it. The column list here has 39 names and the VALUES
        // list has 39 placeholders, matching indices 1 to 39 in bind.
        return "INSERT OR ABORT INTO `FeaturedProduct` (`id`,`isAvailableForCustomer`,`category`,`categoryID`,`subCategoryID`,`itemNumber`,`productName`,`shortProductName`,`pv`,`productImage`,`discountApplies`,`specialEventsOnly`,`minRank`,`isReturnable`,`isAvailableForOrdering`,`isAvailableForSeneSites`,`itemTypeId`,`startDate`,`brandId`,`productTypeId`,`weightOz`,`productPrice`,`isTemporaryOutOfStock`,`dropShipOutOfStock`,`dropShipOutOfStockComments`,`otherComments`,`isForSale`,`limitTurnedOffSale`,`currencySymbols`,`productColorCode`,`temporaryOutOfStockComments`,`details`,`ingredients`,`benefits`,`applicationTechniques`,`promotionId`,`promotionItemType`,`quantityLimit`,`eventPickupOnly`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeaturedProduct value) {
        // Placeholder indices are 1-based in SQLite, so index 1 is the first column, `id`. The int
        // from getId is widened to long for bindLong.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read methods
        // reverse this with "value != 0", so only 0 reads back as false.
        _tmp = value.isAvailableForCustomer() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        stmt.bindLong(3, value.getCategory());
        stmt.bindLong(4, value.getCategoryID());
        stmt.bindLong(5, value.getSubCategoryID());
        // Nullable strings are checked first and written with bindNull, so bindString is never
        // handed a null. The read side checks isNull for the same columns and restores null.
        if (value.getItemNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getItemNumber());
        }
        if (value.getProductName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProductName());
        }
        if (value.getShortProductName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getShortProductName());
        }
        // pv is written as a floating-point value with bindDouble, and both read methods fetch it
        // with getDouble, so fractional values are kept.
        stmt.bindDouble(9, value.getPv());
        if (value.getProductImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProductImage());
        }
        final int _tmp_1;
        _tmp_1 = value.getDiscountApplies() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getSpecialEventsOnly() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        // minRank is an int column. Like every int column in this method, it is widened to long
        // for binding and read back with getInt.
        stmt.bindLong(13, value.getMinRank());
        final int _tmp_3;
        _tmp_3 = value.isReturnable() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isAvailableForOrdering() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isAvailableForSeneSites() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        stmt.bindLong(17, value.getItemTypeId());
        // startDate is stored as whatever text the getter returns. No date parsing or conversion
        // happens here or on read, so the stored format is the caller's format.
        if (value.getStartDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getStartDate());
        }
        stmt.bindLong(19, value.getBrandId());
        stmt.bindLong(20, value.getProductTypeId());
        // Weight and price both go in as doubles at placeholders 21 and 22. Swapping these two
        // lines would silently swap the stored weight and price, because both columns have the
        // same type.
        stmt.bindDouble(21, value.getWeightOz());
        stmt.bindDouble(22, value.getProductPrice());
        final int _tmp_6;
        _tmp_6 = value.isTemporaryOutOfStock() ? 1 : 0;
        stmt.bindLong(23, _tmp_6);
        final int _tmp_7;
        // getDropShipOutOfStock is a boolean getter despite its "get" prefix. It follows the same
        // 1/0 encoding as the is-prefixed flags.
        _tmp_7 = value.getDropShipOutOfStock() ? 1 : 0;
        stmt.bindLong(24, _tmp_7);
        if (value.getDropShipOutOfStockComments() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDropShipOutOfStockComments());
        }
        if (value.getOtherComments() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getOtherComments());
        }
        final int _tmp_8;
        _tmp_8 = value.isForSale() ? 1 : 0;
        stmt.bindLong(27, _tmp_8);
        if (value.getLimitTurnedOffSale() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getLimitTurnedOffSale());
        }
        if (value.getCurrencySymbols() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCurrencySymbols());
        }
        // productColorCode is stored as a plain integer. Any meaning of the number is left to the
        // callers of FeaturedProduct.
        stmt.bindLong(30, value.getProductColorCode());
        if (value.getTemporaryOutOfStockComments() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getTemporaryOutOfStockComments());
        }
        if (value.getDetails() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getDetails());
        }
        if (value.getIngredients() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getIngredients());
        }
        if (value.getBenefits() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getBenefits());
        }
        if (value.getApplicationTechniques() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getApplicationTechniques());
        }
        // The three promotion and quantity fields are plain ints at placeholders 36 to 38. They
        // are bound without null checks because their getters return primitives.
        stmt.bindLong(36, value.getPromotionId());
        stmt.bindLong(37, value.getPromotionItemType());
        stmt.bindLong(38, value.getQuantityLimit());
        final int _tmp_9;
        // eventPickupOnly fills the last placeholder, 39. The insert is only valid if this count
        // matches the 39 `?` marks in createQuery.
        _tmp_9 = value.getEventPickupOnly() ? 1 : 0;
        stmt.bindLong(39, _tmp_9);
      }
    };
    // The delete helper. It matches rows by `id` alone, so passing an object whose other fields
    // differ from the stored row still deletes that row. If no row has that id, nothing is removed
    // and no error is raised.
    this.__deletionAdapterOfFeaturedProduct = new EntityDeletionOrUpdateAdapter<FeaturedProduct>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FeaturedProduct` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeaturedProduct value) {
        // Only one placeholder exists, so only the id is read from the passed entity.
        stmt.bindLong(1, value.getId());
      }
    };
    // The update helper. It overwrites every stored column of the matching row with the values of
    // the passed object.
    this.__updateAdapterOfFeaturedProduct = new EntityDeletionOrUpdateAdapter<FeaturedProduct>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation throw rather than skip. SET lists the same 39
        // columns in the same order as the insert, and the trailing WHERE adds a 40th placeholder
        // for the id that selects the row.
        return "UPDATE OR ABORT `FeaturedProduct` SET `id` = ?,`isAvailableForCustomer` = ?,`category` = ?,`categoryID` = ?,`subCategoryID` = ?,`itemNumber` = ?,`productName` = ?,`shortProductName` = ?,`pv` = ?,`productImage` = ?,`discountApplies` = ?,`specialEventsOnly` = ?,`minRank` = ?,`isReturnable` = ?,`isAvailableForOrdering` = ?,`isAvailableForSeneSites` = ?,`itemTypeId` = ?,`startDate` = ?,`brandId` = ?,`productTypeId` = ?,`weightOz` = ?,`productPrice` = ?,`isTemporaryOutOfStock` = ?,`dropShipOutOfStock` = ?,`dropShipOutOfStockComments` = ?,`otherComments` = ?,`isForSale` = ?,`limitTurnedOffSale` = ?,`currencySymbols` = ?,`productColorCode` = ?,`temporaryOutOfStockComments` = ?,`details` = ?,`ingredients` = ?,`benefits` = ?,`applicationTechniques` = ?,`promotionId` = ?,`promotionItemType` = ?,`quantityLimit` = ?,`eventPickupOnly` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeaturedProduct value) {
        // Placeholders 1 to 39 are filled exactly as in the insert helper's bind. Any column
        // change must be mirrored here as well as in the insert helper and in both read methods.
        stmt.bindLong(1, value.getId());
        final int _tmp;
        _tmp = value.isAvailableForCustomer() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        // Category, category id and subcategory id are three separate int columns at indices 3 to
        // 5, bound without null checks.
        stmt.bindLong(3, value.getCategory());
        stmt.bindLong(4, value.getCategoryID());
        stmt.bindLong(5, value.getSubCategoryID());
        if (value.getItemNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getItemNumber());
        }
        if (value.getProductName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProductName());
        }
        if (value.getShortProductName() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getShortProductName());
        }
        stmt.bindDouble(9, value.getPv());
        if (value.getProductImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProductImage());
        }
        final int _tmp_1;
        _tmp_1 = value.getDiscountApplies() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getSpecialEventsOnly() ? 1 : 0;
        stmt.bindLong(12, _tmp_2);
        stmt.bindLong(13, value.getMinRank());
        final int _tmp_3;
        _tmp_3 = value.isReturnable() ? 1 : 0;
        stmt.bindLong(14, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isAvailableForOrdering() ? 1 : 0;
        stmt.bindLong(15, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isAvailableForSeneSites() ? 1 : 0;
        stmt.bindLong(16, _tmp_5);
        stmt.bindLong(17, value.getItemTypeId());
        if (value.getStartDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getStartDate());
        }
        stmt.bindLong(19, value.getBrandId());
        stmt.bindLong(20, value.getProductTypeId());
        // Weight and price keep the same positions 21 and 22 as in the insert, so one
        // FeaturedProduct writes identically through both paths.
        stmt.bindDouble(21, value.getWeightOz());
        stmt.bindDouble(22, value.getProductPrice());
        final int _tmp_6;
        _tmp_6 = value.isTemporaryOutOfStock() ? 1 : 0;
        stmt.bindLong(23, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getDropShipOutOfStock() ? 1 : 0;
        stmt.bindLong(24, _tmp_7);
        if (value.getDropShipOutOfStockComments() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDropShipOutOfStockComments());
        }
        if (value.getOtherComments() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getOtherComments());
        }
        final int _tmp_8;
        _tmp_8 = value.isForSale() ? 1 : 0;
        stmt.bindLong(27, _tmp_8);
        if (value.getLimitTurnedOffSale() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getLimitTurnedOffSale());
        }
        if (value.getCurrencySymbols() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getCurrencySymbols());
        }
        // productColorCode sits at 30 here too. The order in this method must track the SET list,
        // not the field order of FeaturedProduct.
        stmt.bindLong(30, value.getProductColorCode());
        if (value.getTemporaryOutOfStockComments() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getTemporaryOutOfStockComments());
        }
        if (value.getDetails() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getDetails());
        }
        if (value.getIngredients() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getIngredients());
        }
        if (value.getBenefits() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getBenefits());
        }
        if (value.getApplicationTechniques() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getApplicationTechniques());
        }
        stmt.bindLong(36, value.getPromotionId());
        stmt.bindLong(37, value.getPromotionItemType());
        stmt.bindLong(38, value.getQuantityLimit());
        final int _tmp_9;
        _tmp_9 = value.getEventPickupOnly() ? 1 : 0;
        stmt.bindLong(39, _tmp_9);
        // Index 40 is the WHERE id. Both index 1 and index 40 come from getId, so the id column is
        // set to its own value. For example, an object with id 7 runs "SET id = 7 … WHERE id = 7",
        // which changes the other columns but never moves the row to a new id. If no row has id 7,
        // no row is changed.
        stmt.bindLong(40, value.getId());
      }
    };
    // The clear-all statement. SharedSQLiteStatement keeps one compiled statement and hands it out
    // through acquire/release, so repeated clear calls reuse it.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The table name here is lower-case while the adapters quote `FeaturedProduct`. SQLite
        // matches table names without regard to case, so both refer to the same table. With no
        // WHERE clause, every row is removed.
        return "DELETE FROM featuredProduct";
      }
    };
  }

  /**
   * Inserts the whole list inside one transaction, so either all rows are kept or none are. An
   * empty list opens and commits a transaction that writes nothing.
   */
  @Override
  public void insert(final List<FeaturedProduct> featuredProducts) {
    // Guards this blocking call against being made while the database is inside a suspending
    // (coroutine) transaction, where it could deadlock. It throws before any statement is touched.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds and executes the INSERT once per element. If, say, the second of three
      // products breaks a constraint, OR ABORT throws there. setTransactionSuccessful below is
      // then skipped, and endTransaction rolls back the first product too.
      __insertionAdapterOfFeaturedProduct.insert(featuredProducts);
      // Marks the transaction for commit. It is reached only if every insert succeeded, and the
      // commit itself happens in endTransaction.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on success and on exception alike, so the transaction is always closed. A missed
      // endTransaction would leave the connection stuck in an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the same id as the given product, inside its own transaction. The row
   * count returned by handle is discarded, so callers cannot tell whether anything was deleted.
   */
  @Override
  public void delete(final FeaturedProduct featuredProduct) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and executes the DELETE for this single entity.
      __deletionAdapterOfFeaturedProduct.handle(featuredProduct);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites the row with the product's id using all of the product's current field values. It
   * runs in a transaction with the same commit-or-rollback pattern as insert, and a missing id
   * changes nothing without raising an error.
   */
  @Override
  public void update(final FeaturedProduct featuredProduct) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds all 40 values and runs the UPDATE. An OR ABORT constraint failure throws here
      // and skips the commit.
      __updateAdapterOfFeaturedProduct.handle(featuredProduct);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes every row from the table in one transaction. The shared statement is acquired before
   * the transaction begins and released only after it ends.
   */
  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled DELETE if it is free, otherwise a fresh one. The
    // matching release below is required so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Executes the DELETE. The number of removed rows is returned by SQLite but ignored here, so
      // clearing an already empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, inside finally, so the statement goes back to the shared
      // slot even when the DELETE throws.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  /**
   * Returns every stored product as a new list, in whatever order SQLite yields the rows, since
   * the query has no ORDER BY. An empty table gives an empty list, never null.
   */
  @Override
  public List<FeaturedProduct> getAllFeaturedProducts() {
    final String _sql = "SELECT * FROM featuredProduct";
    // Takes a pooled query object sized for zero bind arguments. It must be returned with release
    // in the finally block so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query outside any explicit transaction. The false argument asks for the live cursor
    // rather than a copied one, and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once by name before the row loop, so the mapping does not
      // depend on the column order SELECT * returns. If a named column is missing,
      // getColumnIndexOrThrow throws and the finally block still closes the cursor.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsAvailableForCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailableForCustomer");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryID");
      final int _cursorIndexOfSubCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryID");
      final int _cursorIndexOfItemNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "itemNumber");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
      final int _cursorIndexOfShortProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortProductName");
      final int _cursorIndexOfPv = CursorUtil.getColumnIndexOrThrow(_cursor, "pv");
      final int _cursorIndexOfProductImage = CursorUtil.getColumnIndexOrThrow(_cursor, "productImage");
      final int _cursorIndexOfDiscountApplies = CursorUtil.getColumnIndexOrThrow(_cursor, "discountApplies");
      final int _cursorIndexOfSpecialEventsOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "specialEventsOnly");
      final int _cursorIndexOfMinRank = CursorUtil.getColumnIndexOrThrow(_cursor, "minRank");
      final int _cursorIndexOfIsReturnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isReturnable");
      final int _cursorIndexOfIsAvailableForOrdering = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailableForOrdering");
      final int _cursorIndexOfIsAvailableForSeneSites = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailableForSeneSites");
      final int _cursorIndexOfItemTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemTypeId");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfProductTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "productTypeId");
      final int _cursorIndexOfWeightOz = CursorUtil.getColumnIndexOrThrow(_cursor, "weightOz");
      final int _cursorIndexOfProductPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "productPrice");
      final int _cursorIndexOfIsTemporaryOutOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemporaryOutOfStock");
      final int _cursorIndexOfDropShipOutOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "dropShipOutOfStock");
      final int _cursorIndexOfDropShipOutOfStockComments = CursorUtil.getColumnIndexOrThrow(_cursor, "dropShipOutOfStockComments");
      final int _cursorIndexOfOtherComments = CursorUtil.getColumnIndexOrThrow(_cursor, "otherComments");
      final int _cursorIndexOfIsForSale = CursorUtil.getColumnIndexOrThrow(_cursor, "isForSale");
      final int _cursorIndexOfLimitTurnedOffSale = CursorUtil.getColumnIndexOrThrow(_cursor, "limitTurnedOffSale");
      final int _cursorIndexOfCurrencySymbols = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbols");
      final int _cursorIndexOfProductColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productColorCode");
      final int _cursorIndexOfTemporaryOutOfStockComments = CursorUtil.getColumnIndexOrThrow(_cursor, "temporaryOutOfStockComments");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients");
      final int _cursorIndexOfBenefits = CursorUtil.getColumnIndexOrThrow(_cursor, "benefits");
      final int _cursorIndexOfApplicationTechniques = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationTechniques");
      final int _cursorIndexOfPromotionId = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionId");
      final int _cursorIndexOfPromotionItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionItemType");
      final int _cursorIndexOfQuantityLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "quantityLimit");
      final int _cursorIndexOfEventPickupOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "eventPickupOnly");
      // The list is pre-sized to the cursor's row count, so adding each row does not have to grow
      // it.
      final List<FeaturedProduct> _result = new ArrayList<FeaturedProduct>(_cursor.getCount());
      // moveToNext starts before the first row and returns false once past the last row. A cursor
      // with zero rows skips the loop and returns the empty list.
      while (_cursor.moveToNext()) {
        final FeaturedProduct _item;
        final int _tmpId;
        // id is read with getInt, matching the int that getId supplied when the row was written.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpAvailableForCustomer;
        final int _tmp;
        // Reads the stored 0/1 flag as an int and turns it back into a boolean. For example, a
        // stored 1 gives true and a stored 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsAvailableForCustomer);
        _tmpAvailableForCustomer = _tmp != 0;
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpCategoryID;
        _tmpCategoryID = _cursor.getInt(_cursorIndexOfCategoryID);
        final int _tmpSubCategoryID;
        _tmpSubCategoryID = _cursor.getInt(_cursorIndexOfSubCategoryID);
        final String _tmpItemNumber;
        // isNull is checked before getString so a NULL column becomes a Java null. This mirrors
        // the bindNull calls in the write helpers.
        if (_cursor.isNull(_cursorIndexOfItemNumber)) {
          _tmpItemNumber = null;
        } else {
          _tmpItemNumber = _cursor.getString(_cursorIndexOfItemNumber);
        }
        final String _tmpProductName;
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        }
        final String _tmpShortProductName;
        if (_cursor.isNull(_cursorIndexOfShortProductName)) {
          _tmpShortProductName = null;
        } else {
          _tmpShortProductName = _cursor.getString(_cursorIndexOfShortProductName);
        }
        final double _tmpPv;
        // pv, weightOz and productPrice are read with getDouble to match the bindDouble calls, so
        // fractional values survive the round trip.
        _tmpPv = _cursor.getDouble(_cursorIndexOfPv);
        final String _tmpProductImage;
        if (_cursor.isNull(_cursorIndexOfProductImage)) {
          _tmpProductImage = null;
        } else {
          _tmpProductImage = _cursor.getString(_cursorIndexOfProductImage);
        }
        final boolean _tmpDiscountApplies;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDiscountApplies);
        _tmpDiscountApplies = _tmp_1 != 0;
        final boolean _tmpSpecialEventsOnly;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSpecialEventsOnly);
        _tmpSpecialEventsOnly = _tmp_2 != 0;
        final int _tmpMinRank;
        _tmpMinRank = _cursor.getInt(_cursorIndexOfMinRank);
        final boolean _tmpIsReturnable;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsReturnable);
        _tmpIsReturnable = _tmp_3 != 0;
        final boolean _tmpIsAvailableForOrdering;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAvailableForOrdering);
        _tmpIsAvailableForOrdering = _tmp_4 != 0;
        final boolean _tmpIsAvailableForSeneSites;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAvailableForSeneSites);
        _tmpIsAvailableForSeneSites = _tmp_5 != 0;
        final int _tmpItemTypeId;
        _tmpItemTypeId = _cursor.getInt(_cursorIndexOfItemTypeId);
        final String _tmpStartDate;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        final int _tmpBrandId;
        _tmpBrandId = _cursor.getInt(_cursorIndexOfBrandId);
        final int _tmpProductTypeId;
        _tmpProductTypeId = _cursor.getInt(_cursorIndexOfProductTypeId);
        final double _tmpWeightOz;
        _tmpWeightOz = _cursor.getDouble(_cursorIndexOfWeightOz);
        final double _tmpProductPrice;
        _tmpProductPrice = _cursor.getDouble(_cursorIndexOfProductPrice);
        final boolean _tmpIsTemporaryOutOfStock;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsTemporaryOutOfStock);
        _tmpIsTemporaryOutOfStock = _tmp_6 != 0;
        final boolean _tmpDropShipOutOfStock;
        final int _tmp_7;
        // dropShipOutOfStock uses the same "non-zero means true" rule as every other flag column.
        _tmp_7 = _cursor.getInt(_cursorIndexOfDropShipOutOfStock);
        _tmpDropShipOutOfStock = _tmp_7 != 0;
        final String _tmpDropShipOutOfStockComments;
        if (_cursor.isNull(_cursorIndexOfDropShipOutOfStockComments)) {
          _tmpDropShipOutOfStockComments = null;
        } else {
          _tmpDropShipOutOfStockComments = _cursor.getString(_cursorIndexOfDropShipOutOfStockComments);
        }
        final String _tmpOtherComments;
        if (_cursor.isNull(_cursorIndexOfOtherComments)) {
          _tmpOtherComments = null;
        } else {
          _tmpOtherComments = _cursor.getString(_cursorIndexOfOtherComments);
        }
        final boolean _tmpIsForSale;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsForSale);
        _tmpIsForSale = _tmp_8 != 0;
        final String _tmpLimitTurnedOffSale;
        if (_cursor.isNull(_cursorIndexOfLimitTurnedOffSale)) {
          _tmpLimitTurnedOffSale = null;
        } else {
          _tmpLimitTurnedOffSale = _cursor.getString(_cursorIndexOfLimitTurnedOffSale);
        }
        final String _tmpCurrencySymbols;
        if (_cursor.isNull(_cursorIndexOfCurrencySymbols)) {
          _tmpCurrencySymbols = null;
        } else {
          _tmpCurrencySymbols = _cursor.getString(_cursorIndexOfCurrencySymbols);
        }
        final int _tmpProductColorCode;
        // productColorCode comes back with getInt, the reverse of bindLong on write.
        _tmpProductColorCode = _cursor.getInt(_cursorIndexOfProductColorCode);
        final String _tmpTemporaryOutOfStockComments;
        if (_cursor.isNull(_cursorIndexOfTemporaryOutOfStockComments)) {
          _tmpTemporaryOutOfStockComments = null;
        } else {
          _tmpTemporaryOutOfStockComments = _cursor.getString(_cursorIndexOfTemporaryOutOfStockComments);
        }
        final String _tmpDetails;
        if (_cursor.isNull(_cursorIndexOfDetails)) {
          _tmpDetails = null;
        } else {
          _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
        }
        final String _tmpIngredients;
        if (_cursor.isNull(_cursorIndexOfIngredients)) {
          _tmpIngredients = null;
        } else {
          _tmpIngredients = _cursor.getString(_cursorIndexOfIngredients);
        }
        final String _tmpBenefits;
        if (_cursor.isNull(_cursorIndexOfBenefits)) {
          _tmpBenefits = null;
        } else {
          _tmpBenefits = _cursor.getString(_cursorIndexOfBenefits);
        }
        final String _tmpApplicationTechniques;
        if (_cursor.isNull(_cursorIndexOfApplicationTechniques)) {
          _tmpApplicationTechniques = null;
        } else {
          _tmpApplicationTechniques = _cursor.getString(_cursorIndexOfApplicationTechniques);
        }
        final int _tmpPromotionId;
        // promotionId, promotionItemType and quantityLimit are read as plain ints. A NULL in one
        // of these columns would come back as whatever getInt returns for NULL, since no isNull
        // check is made here.
        _tmpPromotionId = _cursor.getInt(_cursorIndexOfPromotionId);
        final int _tmpPromotionItemType;
        _tmpPromotionItemType = _cursor.getInt(_cursorIndexOfPromotionItemType);
        final int _tmpQuantityLimit;
        _tmpQuantityLimit = _cursor.getInt(_cursorIndexOfQuantityLimit);
        final boolean _tmpEventPickupOnly;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfEventPickupOnly);
        _tmpEventPickupOnly = _tmp_9 != 0;
        // The 39 values are passed by position, so their order must match FeaturedProduct's
        // constructor parameters exactly. Two neighbouring values of the same type in the wrong
        // order would compile and silently swap fields.
        _item = new FeaturedProduct(_tmpId,_tmpAvailableForCustomer,_tmpCategory,_tmpCategoryID,_tmpSubCategoryID,_tmpItemNumber,_tmpProductName,_tmpShortProductName,_tmpPv,_tmpProductImage,_tmpDiscountApplies,_tmpSpecialEventsOnly,_tmpMinRank,_tmpIsReturnable,_tmpIsAvailableForOrdering,_tmpIsAvailableForSeneSites,_tmpItemTypeId,_tmpStartDate,_tmpBrandId,_tmpProductTypeId,_tmpWeightOz,_tmpProductPrice,_tmpIsTemporaryOutOfStock,_tmpDropShipOutOfStock,_tmpDropShipOutOfStockComments,_tmpOtherComments,_tmpIsForSale,_tmpLimitTurnedOffSale,_tmpCurrencySymbols,_tmpProductColorCode,_tmpTemporaryOutOfStockComments,_tmpDetails,_tmpIngredients,_tmpBenefits,_tmpApplicationTechniques,_tmpPromotionId,_tmpPromotionItemType,_tmpQuantityLimit,_tmpEventPickupOnly);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor frees its native resources, and releasing the statement returns it to
      // the query pool. Both happen whether the mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows whose itemNumber equals the argument. A null argument is bound as NULL, and since
   * "itemNumber = NULL" is never true in SQL, the count is then 0 even if rows with a NULL
   * itemNumber exist.
   */
  @Override
  public int getFeaturedProductByItemNumberCount(final String itemNumber) {
    final String _sql = "SELECT COUNT(*) FROM featuredProduct WHERE itemNumber=?";
    // The pooled query is sized for one bind argument, the single `?` in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind indices start at 1, matching the position of the only placeholder.
    int _argIndex = 1;
    if (itemNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) without GROUP BY always yields exactly one row, so moveToFirst normally succeeds.
      // The else branch only sets a default of 0 in case no row comes back.
      if(_cursor.moveToFirst()) {
        // Column 0 is the single COUNT(*) result. For example, two rows with item number "A1" make
        // this return 2.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the product with the given item number, or null when there is none. If several rows
   * share the item number, only the first row the cursor yields is mapped and the rest are
   * ignored.
   */
  @Override
  public FeaturedProduct getFeaturedProductByItemNumber(final String itemNumber) {
    // Uses the same WHERE as the count query, so the two methods agree on what matches. Here too,
    // a null itemNumber never matches any row.
    final String _sql = "SELECT * FROM featuredProduct WHERE itemNumber=?";
    // Sized for one bind argument. The query object is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (itemNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, itemNumber);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are resolved by name exactly as in getAllFeaturedProducts. Any column
      // change has to be made in both read methods, or one of them will throw or map fields
      // wrongly.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsAvailableForCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailableForCustomer");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryID");
      final int _cursorIndexOfSubCategoryID = CursorUtil.getColumnIndexOrThrow(_cursor, "subCategoryID");
      final int _cursorIndexOfItemNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "itemNumber");
      final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
      final int _cursorIndexOfShortProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortProductName");
      final int _cursorIndexOfPv = CursorUtil.getColumnIndexOrThrow(_cursor, "pv");
      final int _cursorIndexOfProductImage = CursorUtil.getColumnIndexOrThrow(_cursor, "productImage");
      final int _cursorIndexOfDiscountApplies = CursorUtil.getColumnIndexOrThrow(_cursor, "discountApplies");
      final int _cursorIndexOfSpecialEventsOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "specialEventsOnly");
      final int _cursorIndexOfMinRank = CursorUtil.getColumnIndexOrThrow(_cursor, "minRank");
      final int _cursorIndexOfIsReturnable = CursorUtil.getColumnIndexOrThrow(_cursor, "isReturnable");
      final int _cursorIndexOfIsAvailableForOrdering = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailableForOrdering");
      final int _cursorIndexOfIsAvailableForSeneSites = CursorUtil.getColumnIndexOrThrow(_cursor, "isAvailableForSeneSites");
      final int _cursorIndexOfItemTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemTypeId");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfBrandId = CursorUtil.getColumnIndexOrThrow(_cursor, "brandId");
      final int _cursorIndexOfProductTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "productTypeId");
      final int _cursorIndexOfWeightOz = CursorUtil.getColumnIndexOrThrow(_cursor, "weightOz");
      final int _cursorIndexOfProductPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "productPrice");
      final int _cursorIndexOfIsTemporaryOutOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "isTemporaryOutOfStock");
      final int _cursorIndexOfDropShipOutOfStock = CursorUtil.getColumnIndexOrThrow(_cursor, "dropShipOutOfStock");
      final int _cursorIndexOfDropShipOutOfStockComments = CursorUtil.getColumnIndexOrThrow(_cursor, "dropShipOutOfStockComments");
      final int _cursorIndexOfOtherComments = CursorUtil.getColumnIndexOrThrow(_cursor, "otherComments");
      final int _cursorIndexOfIsForSale = CursorUtil.getColumnIndexOrThrow(_cursor, "isForSale");
      final int _cursorIndexOfLimitTurnedOffSale = CursorUtil.getColumnIndexOrThrow(_cursor, "limitTurnedOffSale");
      final int _cursorIndexOfCurrencySymbols = CursorUtil.getColumnIndexOrThrow(_cursor, "currencySymbols");
      final int _cursorIndexOfProductColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productColorCode");
      final int _cursorIndexOfTemporaryOutOfStockComments = CursorUtil.getColumnIndexOrThrow(_cursor, "temporaryOutOfStockComments");
      final int _cursorIndexOfDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "details");
      final int _cursorIndexOfIngredients = CursorUtil.getColumnIndexOrThrow(_cursor, "ingredients");
      final int _cursorIndexOfBenefits = CursorUtil.getColumnIndexOrThrow(_cursor, "benefits");
      final int _cursorIndexOfApplicationTechniques = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationTechniques");
      final int _cursorIndexOfPromotionId = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionId");
      final int _cursorIndexOfPromotionItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "promotionItemType");
      final int _cursorIndexOfQuantityLimit = CursorUtil.getColumnIndexOrThrow(_cursor, "quantityLimit");
      final int _cursorIndexOfEventPickupOnly = CursorUtil.getColumnIndexOrThrow(_cursor, "eventPickupOnly");
      // Declared final without a value so that each of the two branches below must assign it
      // exactly once.
      final FeaturedProduct _result;
      // moveToFirst returns false on an empty result, which leads to the null branch. Only the
      // first row is ever read.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final boolean _tmpAvailableForCustomer;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAvailableForCustomer);
        // Flag columns are decoded with "!= 0", the same rule as in the list query.
        _tmpAvailableForCustomer = _tmp != 0;
        final int _tmpCategory;
        _tmpCategory = _cursor.getInt(_cursorIndexOfCategory);
        final int _tmpCategoryID;
        _tmpCategoryID = _cursor.getInt(_cursorIndexOfCategoryID);
        final int _tmpSubCategoryID;
        _tmpSubCategoryID = _cursor.getInt(_cursorIndexOfSubCategoryID);
        final String _tmpItemNumber;
        // Nullable string columns are checked with isNull first, as in the list query, so NULL
        // becomes a Java null.
        if (_cursor.isNull(_cursorIndexOfItemNumber)) {
          _tmpItemNumber = null;
        } else {
          _tmpItemNumber = _cursor.getString(_cursorIndexOfItemNumber);
        }
        final String _tmpProductName;
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        }
        final String _tmpShortProductName;
        if (_cursor.isNull(_cursorIndexOfShortProductName)) {
          _tmpShortProductName = null;
        } else {
          _tmpShortProductName = _cursor.getString(_cursorIndexOfShortProductName);
        }
        final double _tmpPv;
        _tmpPv = _cursor.getDouble(_cursorIndexOfPv);
        final String _tmpProductImage;
        if (_cursor.isNull(_cursorIndexOfProductImage)) {
          _tmpProductImage = null;
        } else {
          _tmpProductImage = _cursor.getString(_cursorIndexOfProductImage);
        }
        final boolean _tmpDiscountApplies;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDiscountApplies);
        _tmpDiscountApplies = _tmp_1 != 0;
        final boolean _tmpSpecialEventsOnly;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSpecialEventsOnly);
        _tmpSpecialEventsOnly = _tmp_2 != 0;
        final int _tmpMinRank;
        _tmpMinRank = _cursor.getInt(_cursorIndexOfMinRank);
        final boolean _tmpIsReturnable;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsReturnable);
        _tmpIsReturnable = _tmp_3 != 0;
        final boolean _tmpIsAvailableForOrdering;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsAvailableForOrdering);
        _tmpIsAvailableForOrdering = _tmp_4 != 0;
        final boolean _tmpIsAvailableForSeneSites;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsAvailableForSeneSites);
        _tmpIsAvailableForSeneSites = _tmp_5 != 0;
        final int _tmpItemTypeId;
        _tmpItemTypeId = _cursor.getInt(_cursorIndexOfItemTypeId);
        final String _tmpStartDate;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmpStartDate = null;
        } else {
          _tmpStartDate = _cursor.getString(_cursorIndexOfStartDate);
        }
        final int _tmpBrandId;
        _tmpBrandId = _cursor.getInt(_cursorIndexOfBrandId);
        final int _tmpProductTypeId;
        _tmpProductTypeId = _cursor.getInt(_cursorIndexOfProductTypeId);
        final double _tmpWeightOz;
        _tmpWeightOz = _cursor.getDouble(_cursorIndexOfWeightOz);
        final double _tmpProductPrice;
        // weightOz and productPrice come back as doubles, matching how they were bound.
        _tmpProductPrice = _cursor.getDouble(_cursorIndexOfProductPrice);
        final boolean _tmpIsTemporaryOutOfStock;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsTemporaryOutOfStock);
        _tmpIsTemporaryOutOfStock = _tmp_6 != 0;
        final boolean _tmpDropShipOutOfStock;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfDropShipOutOfStock);
        _tmpDropShipOutOfStock = _tmp_7 != 0;
        final String _tmpDropShipOutOfStockComments;
        if (_cursor.isNull(_cursorIndexOfDropShipOutOfStockComments)) {
          _tmpDropShipOutOfStockComments = null;
        } else {
          _tmpDropShipOutOfStockComments = _cursor.getString(_cursorIndexOfDropShipOutOfStockComments);
        }
        final String _tmpOtherComments;
        if (_cursor.isNull(_cursorIndexOfOtherComments)) {
          _tmpOtherComments = null;
        } else {
          _tmpOtherComments = _cursor.getString(_cursorIndexOfOtherComments);
        }
        final boolean _tmpIsForSale;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfIsForSale);
        _tmpIsForSale = _tmp_8 != 0;
        final String _tmpLimitTurnedOffSale;
        if (_cursor.isNull(_cursorIndexOfLimitTurnedOffSale)) {
          _tmpLimitTurnedOffSale = null;
        } else {
          _tmpLimitTurnedOffSale = _cursor.getString(_cursorIndexOfLimitTurnedOffSale);
        }
        final String _tmpCurrencySymbols;
        if (_cursor.isNull(_cursorIndexOfCurrencySymbols)) {
          _tmpCurrencySymbols = null;
        } else {
          _tmpCurrencySymbols = _cursor.getString(_cursorIndexOfCurrencySymbols);
        }
        final int _tmpProductColorCode;
        _tmpProductColorCode = _cursor.getInt(_cursorIndexOfProductColorCode);
        final String _tmpTemporaryOutOfStockComments;
        if (_cursor.isNull(_cursorIndexOfTemporaryOutOfStockComments)) {
          _tmpTemporaryOutOfStockComments = null;
        } else {
          _tmpTemporaryOutOfStockComments = _cursor.getString(_cursorIndexOfTemporaryOutOfStockComments);
        }
        final String _tmpDetails;
        if (_cursor.isNull(_cursorIndexOfDetails)) {
          _tmpDetails = null;
        } else {
          _tmpDetails = _cursor.getString(_cursorIndexOfDetails);
        }
        final String _tmpIngredients;
        if (_cursor.isNull(_cursorIndexOfIngredients)) {
          _tmpIngredients = null;
        } else {
          _tmpIngredients = _cursor.getString(_cursorIndexOfIngredients);
        }
        final String _tmpBenefits;
        if (_cursor.isNull(_cursorIndexOfBenefits)) {
          _tmpBenefits = null;
        } else {
          _tmpBenefits = _cursor.getString(_cursorIndexOfBenefits);
        }
        final String _tmpApplicationTechniques;
        if (_cursor.isNull(_cursorIndexOfApplicationTechniques)) {
          _tmpApplicationTechniques = null;
        } else {
          _tmpApplicationTechniques = _cursor.getString(_cursorIndexOfApplicationTechniques);
        }
        final int _tmpPromotionId;
        _tmpPromotionId = _cursor.getInt(_cursorIndexOfPromotionId);
        final int _tmpPromotionItemType;
        _tmpPromotionItemType = _cursor.getInt(_cursorIndexOfPromotionItemType);
        final int _tmpQuantityLimit;
        _tmpQuantityLimit = _cursor.getInt(_cursorIndexOfQuantityLimit);
        final boolean _tmpEventPickupOnly;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfEventPickupOnly);
        _tmpEventPickupOnly = _tmp_9 != 0;
        // Builds the single result with the same 39 positional arguments, in the same order, as
        // the list query.
        _result = new FeaturedProduct(_tmpId,_tmpAvailableForCustomer,_tmpCategory,_tmpCategoryID,_tmpSubCategoryID,_tmpItemNumber,_tmpProductName,_tmpShortProductName,_tmpPv,_tmpProductImage,_tmpDiscountApplies,_tmpSpecialEventsOnly,_tmpMinRank,_tmpIsReturnable,_tmpIsAvailableForOrdering,_tmpIsAvailableForSeneSites,_tmpItemTypeId,_tmpStartDate,_tmpBrandId,_tmpProductTypeId,_tmpWeightOz,_tmpProductPrice,_tmpIsTemporaryOutOfStock,_tmpDropShipOutOfStock,_tmpDropShipOutOfStockComments,_tmpOtherComments,_tmpIsForSale,_tmpLimitTurnedOffSale,_tmpCurrencySymbols,_tmpProductColorCode,_tmpTemporaryOutOfStockComments,_tmpDetails,_tmpIngredients,_tmpBenefits,_tmpApplicationTechniques,_tmpPromotionId,_tmpPromotionItemType,_tmpQuantityLimit,_tmpEventPickupOnly);
      } else {
        // No matching row gives null rather than an exception, so callers must handle a null
        // return.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released on every path, including when the mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list, meaning this class needs no extra type converters. Every column is a
   * primitive, a boolean stored as 0/1, or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
