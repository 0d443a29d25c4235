/*
 * Implements the catalog database for ten tables: product categories, subcategories, products,
 * featured products, promos, back-in-stock and new-in-stock notices, login data, renewal status
 * and agreements. It also hands out one DAO object for each table. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates the tables on a fresh file, drops them on destructive
 * migration, checks the on-disk schema against hand-built column lists, and sets up the
 * invalidation tracker each time a connection opens. The same ten table names are listed
 * separately in createAllTables, dropAllTables, onValidateSchema, createInvalidationTracker and
 * clearAllTables, so adding or renaming a table means touching all five. Each DAO getter builds
 * its implementation on first call and returns that same instance afterwards.
 */
package com.norralia.android.seneshop.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norralia.android.seneshop.database.dao.AgreementDao;
import com.norralia.android.seneshop.database.dao.AgreementDao_Impl;
import com.norralia.android.seneshop.database.dao.BackInStockProductDao;
import com.norralia.android.seneshop.database.dao.BackInStockProductDao_Impl;
import com.norralia.android.seneshop.database.dao.FeaturedProductDao;
import com.norralia.android.seneshop.database.dao.FeaturedProductDao_Impl;
import com.norralia.android.seneshop.database.dao.LoginDataDao;
import com.norralia.android.seneshop.database.dao.LoginDataDao_Impl;
import com.norralia.android.seneshop.database.dao.NewProductInStockDao;
import com.norralia.android.seneshop.database.dao.NewProductInStockDao_Impl;
import com.norralia.android.seneshop.database.dao.ProductCategoryDao;
import com.norralia.android.seneshop.database.dao.ProductCategoryDao_Impl;
import com.norralia.android.seneshop.database.dao.ProductDao;
import com.norralia.android.seneshop.database.dao.ProductDao_Impl;
import com.norralia.android.seneshop.database.dao.ProductSubCategoryDao;
import com.norralia.android.seneshop.database.dao.ProductSubCategoryDao_Impl;
import com.norralia.android.seneshop.database.dao.PromoDao;
import com.norralia.android.seneshop.database.dao.PromoDao_Impl;
import com.norralia.android.seneshop.database.dao.RenewalStatusDao;
import com.norralia.android.seneshop.database.dao.RenewalStatusDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete CatalogDatabase that binds the SQL schema to the DAO implementations. Every DAO object
 * it creates is given this instance, so all of them share its open helper, transactions and
 * invalidation tracker.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CatalogDatabase_Impl extends CatalogDatabase {
  // Starts null and is filled on the first call to loginDao(). It is volatile so that the
  // unsynchronised first check in the getter can only see a fully constructed instance published
  // by another thread.
  private volatile LoginDataDao _loginDataDao;

  // Filled lazily by categoryDao(), with the same volatile publication rule as the other DAO
  // fields.
  private volatile ProductCategoryDao _productCategoryDao;

  // Filled lazily by subCategoryDao().
  private volatile ProductSubCategoryDao _productSubCategoryDao;

  // Filled lazily by productDao().
  private volatile ProductDao _productDao;

  // Filled lazily by featuredProductDao().
  private volatile FeaturedProductDao _featuredProductDao;

  // Filled lazily by promoDao().
  private volatile PromoDao _promoDao;

  // Filled lazily by backInStockProductDao().
  private volatile BackInStockProductDao _backInStockProductDao;

  // Filled lazily by newProductInStockDao().
  private volatile NewProductInStockDao _newProductInStockDao;

  // Filled lazily by renewalDao(), whose name differs from the type it returns.
  private volatile RenewalStatusDao _renewalStatusDao;

  // Filled lazily by agreementDao().
  private volatile AgreementDao _agreementDao;

  // Builds the SQLite helper in two steps: a RoomOpenHelper callback carrying the schema logic,
  // then a helper from the configured factory that is named after the database and uses that
  // callback. No file is opened here; opening happens when a readable or writable database is
  // first requested.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 10 is passed to the delegate. The first string after the delegate must equal
    // the value inserted into room_master_table by createAllTables. On open, RoomOpenHelper
    // compares the stored value with both strings and refuses the file if it matches neither. A
    // change to any table therefore has to update the SQL, the validation lists, these strings and
    // the version together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      // Runs on an empty database, and again after dropAllTables during a destructive migration.
      // IF NOT EXISTS keeps an existing table untouched rather than failing, so a stale table with
      // old columns survives here and is only caught later by onValidateSchema.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // tableId is the local autoincrement key. categoryId has no unique constraint, so two rows
        // may hold the same categoryId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProductCategory` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL, `categorySortOrder` INTEGER NOT NULL)");
        // Each subcategory row stores its own categoryId and categoryName. There is no foreign key
        // to ProductCategory, so the schema does not tie the two tables together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProductSubCategory` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subCategoryId` INTEGER NOT NULL, `subCategoryName` TEXT NOT NULL, `subCategorySortOrder` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `categoryName` TEXT NOT NULL)");
        // Flags such as active, isForSale and isFeatured are stored as INTEGER. details is the
        // only column here that may hold NULL, and every other column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Product` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, `subCategoryId` INTEGER NOT NULL, `itemNumber` TEXT NOT NULL, `pv` REAL NOT NULL, `productName` TEXT NOT NULL, `shortProductName` TEXT NOT NULL, `productImage` TEXT NOT NULL, `details` TEXT, `ingredients` TEXT NOT NULL, `productPrice` REAL NOT NULL, `active` INTEGER NOT NULL, `isForSale` INTEGER NOT NULL, `isTemporaryOutOfStock` INTEGER NOT NULL, `itemTypeId` INTEGER NOT NULL, `brandId` INTEGER NOT NULL, `productTypeId` INTEGER NOT NULL, `isFeatured` INTEGER NOT NULL, `promotionId` INTEGER NOT NULL, `promotionItemType` INTEGER NOT NULL, `quantityLimit` INTEGER NOT NULL, `eventPickupOnly` INTEGER NOT NULL)");
        // Makes id unique across Product rows even though tableId is the primary key. Inserting a
        // second row with an existing id breaks this constraint unless the DAO's insert uses a
        // conflict strategy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Product_id` ON `Product` (`id`)");
        // Unlike the other tables, FeaturedProduct has no tableId. Its primary key is id without
        // AUTOINCREMENT, so rows are keyed by the id they carry. Only dropShipOutOfStockComments
        // and otherComments may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FeaturedProduct` (`id` INTEGER NOT NULL, `isAvailableForCustomer` INTEGER NOT NULL, `category` INTEGER NOT NULL, `categoryID` INTEGER NOT NULL, `subCategoryID` INTEGER NOT NULL, `itemNumber` TEXT NOT NULL, `productName` TEXT NOT NULL, `shortProductName` TEXT NOT NULL, `pv` REAL NOT NULL, `productImage` TEXT NOT NULL, `discountApplies` INTEGER NOT NULL, `specialEventsOnly` INTEGER NOT NULL, `minRank` INTEGER NOT NULL, `isReturnable` INTEGER NOT NULL, `isAvailableForOrdering` INTEGER NOT NULL, `isAvailableForSeneSites` INTEGER NOT NULL, `itemTypeId` INTEGER NOT NULL, `startDate` TEXT NOT NULL, `brandId` INTEGER NOT NULL, `productTypeId` INTEGER NOT NULL, `weightOz` REAL NOT NULL, `productPrice` REAL NOT NULL, `isTemporaryOutOfStock` INTEGER NOT NULL, `dropShipOutOfStock` INTEGER NOT NULL, `dropShipOutOfStockComments` TEXT, `otherComments` TEXT, `isForSale` INTEGER NOT NULL, `limitTurnedOffSale` TEXT NOT NULL, `currencySymbols` TEXT NOT NULL, `productColorCode` INTEGER NOT NULL, `temporaryOutOfStockComments` TEXT NOT NULL, `details` TEXT NOT NULL, `ingredients` TEXT NOT NULL, `benefits` TEXT NOT NULL, `applicationTechniques` TEXT NOT NULL, `promotionId` INTEGER NOT NULL, `promotionItemType` INTEGER NOT NULL, `quantityLimit` INTEGER NOT NULL, `eventPickupOnly` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Promo` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `src` TEXT NOT NULL, `link` TEXT NOT NULL)");
        // BackInStockProduct and NewProductInStock (next line) have identical column sets but are
        // separate tables with separate DAOs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BackInStockProduct` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productSKU` TEXT NOT NULL, `productName` TEXT NOT NULL, `pv` REAL NOT NULL, `unitPrice` REAL NOT NULL, `countryCode` TEXT NOT NULL, `image` TEXT NOT NULL, `productDetails` TEXT NOT NULL, `productIngredients` TEXT NOT NULL, `availableOn` TEXT NOT NULL, `updatedBy` TEXT NOT NULL, `isViewed` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NewProductInStock` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `productSKU` TEXT NOT NULL, `productName` TEXT NOT NULL, `pv` REAL NOT NULL, `unitPrice` REAL NOT NULL, `countryCode` TEXT NOT NULL, `image` TEXT NOT NULL, `productDetails` TEXT NOT NULL, `productIngredients` TEXT NOT NULL, `availableOn` TEXT NOT NULL, `updatedBy` TEXT NOT NULL, `isViewed` INTEGER NOT NULL)");
        // error is the only nullable column. expiresIn is kept as TEXT, while expirationDateTime
        // is a separate INTEGER column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LoginData` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `accessToken` TEXT NOT NULL, `tokenType` TEXT NOT NULL, `expiresIn` TEXT NOT NULL, `country` TEXT NOT NULL, `distId` TEXT NOT NULL, `error` TEXT, `expirationDateTime` INTEGER NOT NULL, `password` TEXT NOT NULL)");
        // The three message texts may all be NULL; needsToRenew is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RenewalStatus` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `needsToRenew` INTEGER NOT NULL, `renewalAgreementText` TEXT, `renewalMessageTitle` TEXT, `renewalMessageContent` TEXT)");
        // The agreement's own id is an ordinary NOT NULL column with no unique index, and tableId
        // remains the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Agreement` (`tableId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `acceptLabel` TEXT NOT NULL, `acceptType` TEXT NOT NULL, `affirmative` INTEGER NOT NULL, `content` TEXT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `title` TEXT NOT NULL, `version` TEXT NOT NULL, `isSelected` INTEGER NOT NULL)");
        // Holds the schema identity checked on every open. It is not in dropAllTables, so it
        // survives destructive migrations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row uses a fixed id, so INSERT OR REPLACE overwrites the single identity row instead
        // of adding a second one when tables are recreated.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c0858b29bed7242f02798d5acc96347e')");
      }

      // Drops the ten entity tables and then tells each registered callback about the destructive
      // migration. Callbacks run only after every table is gone, so they see an empty schema.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `ProductCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `ProductSubCategory`");
        _db.execSQL("DROP TABLE IF EXISTS `Product`");
        _db.execSQL("DROP TABLE IF EXISTS `FeaturedProduct`");
        _db.execSQL("DROP TABLE IF EXISTS `Promo`");
        _db.execSQL("DROP TABLE IF EXISTS `BackInStockProduct`");
        _db.execSQL("DROP TABLE IF EXISTS `NewProductInStock`");
        _db.execSQL("DROP TABLE IF EXISTS `LoginData`");
        _db.execSQL("DROP TABLE IF EXISTS `RenewalStatus`");
        _db.execSQL("DROP TABLE IF EXISTS `Agreement`");
        // mCallbacks is null when no callbacks were added to the builder, and then the
        // notification loop is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after the tables exist, and only for a newly created file, not on later opens. It
      // forwards to each registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the connection so that later calls on this database use it.
        mDatabase = _db;
        // Prepares change tracking on this connection before callbacks run, so that DAO queries
        // made from a callback already see a set-up tracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before migrations run. It removes any FTS sync triggers, though createAllTables
      // declares no FTS tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because no post-migration work is needed for these tables.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks each table in turn and returns at the first mismatch, so the failure message names
      // only the first bad table even if several differ. Success is returned only after all ten
      // pass.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity equals the column count, four. Each later map is sized the same way: 23 for
        // Product, 39 for FeaturedProduct.
        final HashMap<String, TableInfo.Column> _columnsProductCategory = new HashMap<String, TableInfo.Column>(4);
        // The arguments are the name, the declared type, true for NOT NULL, and the primary key
        // position (1 = first key column, 0 = not in the key), followed by no default value.
        // Traced: tableId gives "INTEGER", true, 1, which matches `tableId INTEGER PRIMARY KEY
        // AUTOINCREMENT NOT NULL` in createAllTables.
        _columnsProductCategory.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsProductCategory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsProductCategory.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        _columnsProductCategory.put("categorySortOrder", new TableInfo.Column("categorySortOrder", "INTEGER", true, 0, null, 1));
        // Empty sets mean the table is expected to have no foreign keys and no indices, matching
        // the CREATE TABLE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductCategory = new TableInfo("ProductCategory", _columnsProductCategory, _foreignKeysProductCategory, _indicesProductCategory);
        // Reads the live table's columns, keys and indices from the database file.
        final TableInfo _existingProductCategory = TableInfo.read(_db, "ProductCategory");
        // Any difference in column name, type, nullability, key position, foreign keys or indices
        // makes the two unequal.
        if (!_infoProductCategory.equals(_existingProductCategory)) {
          // The message names the entity class and prints the expected and found descriptions side
          // by side, which is the quickest way to see which column drifted.
          return new RoomOpenHelper.ValidationResult(false, "ProductCategory(com.norralia.android.seneshop.models.database.ProductCategory).\n"
                  + " Expected:\n" + _infoProductCategory + "\n"
                  + " Found:\n" + _existingProductCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsProductSubCategory = new HashMap<String, TableInfo.Column>(6);
        _columnsProductSubCategory.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsProductSubCategory.put("subCategoryId", new TableInfo.Column("subCategoryId", "INTEGER", true, 0, null, 1));
        _columnsProductSubCategory.put("subCategoryName", new TableInfo.Column("subCategoryName", "TEXT", true, 0, null, 1));
        _columnsProductSubCategory.put("subCategorySortOrder", new TableInfo.Column("subCategorySortOrder", "INTEGER", true, 0, null, 1));
        _columnsProductSubCategory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsProductSubCategory.put("categoryName", new TableInfo.Column("categoryName", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductSubCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductSubCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductSubCategory = new TableInfo("ProductSubCategory", _columnsProductSubCategory, _foreignKeysProductSubCategory, _indicesProductSubCategory);
        final TableInfo _existingProductSubCategory = TableInfo.read(_db, "ProductSubCategory");
        if (!_infoProductSubCategory.equals(_existingProductSubCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "ProductSubCategory(com.norralia.android.seneshop.models.database.ProductSubCategory).\n"
                  + " Expected:\n" + _infoProductSubCategory + "\n"
                  + " Found:\n" + _existingProductSubCategory);
        }
        // Product has the only index in the schema, so it is also the only table whose index set
        // is non-empty.
        final HashMap<String, TableInfo.Column> _columnsProduct = new HashMap<String, TableInfo.Column>(23);
        _columnsProduct.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsProduct.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("subCategoryId", new TableInfo.Column("subCategoryId", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("itemNumber", new TableInfo.Column("itemNumber", "TEXT", true, 0, null, 1));
        _columnsProduct.put("pv", new TableInfo.Column("pv", "REAL", true, 0, null, 1));
        _columnsProduct.put("productName", new TableInfo.Column("productName", "TEXT", true, 0, null, 1));
        _columnsProduct.put("shortProductName", new TableInfo.Column("shortProductName", "TEXT", true, 0, null, 1));
        _columnsProduct.put("productImage", new TableInfo.Column("productImage", "TEXT", true, 0, null, 1));
        // false here matches `details TEXT` with no NOT NULL in the CREATE statement. Marking it
        // true on only one side would fail every open.
        _columnsProduct.put("details", new TableInfo.Column("details", "TEXT", false, 0, null, 1));
        _columnsProduct.put("ingredients", new TableInfo.Column("ingredients", "TEXT", true, 0, null, 1));
        _columnsProduct.put("productPrice", new TableInfo.Column("productPrice", "REAL", true, 0, null, 1));
        _columnsProduct.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("isForSale", new TableInfo.Column("isForSale", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("isTemporaryOutOfStock", new TableInfo.Column("isTemporaryOutOfStock", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("itemTypeId", new TableInfo.Column("itemTypeId", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("brandId", new TableInfo.Column("brandId", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("productTypeId", new TableInfo.Column("productTypeId", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("isFeatured", new TableInfo.Column("isFeatured", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("promotionId", new TableInfo.Column("promotionId", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("promotionItemType", new TableInfo.Column("promotionItemType", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("quantityLimit", new TableInfo.Column("quantityLimit", "INTEGER", true, 0, null, 1));
        _columnsProduct.put("eventPickupOnly", new TableInfo.Column("eventPickupOnly", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProduct = new HashSet<TableInfo.Index>(1);
        // Expects a unique, ascending, single-column index on id named index_Product_id. Renaming
        // the index in SQL without changing it here causes a validation failure.
        _indicesProduct.add(new TableInfo.Index("index_Product_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoProduct = new TableInfo("Product", _columnsProduct, _foreignKeysProduct, _indicesProduct);
        final TableInfo _existingProduct = TableInfo.read(_db, "Product");
        if (!_infoProduct.equals(_existingProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "Product(com.norralia.android.seneshop.models.database.Product).\n"
                  + " Expected:\n" + _infoProduct + "\n"
                  + " Found:\n" + _existingProduct);
        }
        final HashMap<String, TableInfo.Column> _columnsFeaturedProduct = new HashMap<String, TableInfo.Column>(39);
        // Key position 1 on id instead of on a tableId column reflects FeaturedProduct's different
        // primary key.
        _columnsFeaturedProduct.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFeaturedProduct.put("isAvailableForCustomer", new TableInfo.Column("isAvailableForCustomer", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("category", new TableInfo.Column("category", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("categoryID", new TableInfo.Column("categoryID", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("subCategoryID", new TableInfo.Column("subCategoryID", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("itemNumber", new TableInfo.Column("itemNumber", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("productName", new TableInfo.Column("productName", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("shortProductName", new TableInfo.Column("shortProductName", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("pv", new TableInfo.Column("pv", "REAL", true, 0, null, 1));
        _columnsFeaturedProduct.put("productImage", new TableInfo.Column("productImage", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("discountApplies", new TableInfo.Column("discountApplies", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("specialEventsOnly", new TableInfo.Column("specialEventsOnly", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("minRank", new TableInfo.Column("minRank", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("isReturnable", new TableInfo.Column("isReturnable", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("isAvailableForOrdering", new TableInfo.Column("isAvailableForOrdering", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("isAvailableForSeneSites", new TableInfo.Column("isAvailableForSeneSites", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("itemTypeId", new TableInfo.Column("itemTypeId", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("startDate", new TableInfo.Column("startDate", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("brandId", new TableInfo.Column("brandId", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("productTypeId", new TableInfo.Column("productTypeId", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("weightOz", new TableInfo.Column("weightOz", "REAL", true, 0, null, 1));
        _columnsFeaturedProduct.put("productPrice", new TableInfo.Column("productPrice", "REAL", true, 0, null, 1));
        _columnsFeaturedProduct.put("isTemporaryOutOfStock", new TableInfo.Column("isTemporaryOutOfStock", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("dropShipOutOfStock", new TableInfo.Column("dropShipOutOfStock", "INTEGER", true, 0, null, 1));
        // This and otherComments are the two nullable columns in FeaturedProduct, matching their
        // `TEXT` declarations without NOT NULL.
        _columnsFeaturedProduct.put("dropShipOutOfStockComments", new TableInfo.Column("dropShipOutOfStockComments", "TEXT", false, 0, null, 1));
        _columnsFeaturedProduct.put("otherComments", new TableInfo.Column("otherComments", "TEXT", false, 0, null, 1));
        _columnsFeaturedProduct.put("isForSale", new TableInfo.Column("isForSale", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("limitTurnedOffSale", new TableInfo.Column("limitTurnedOffSale", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("currencySymbols", new TableInfo.Column("currencySymbols", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("productColorCode", new TableInfo.Column("productColorCode", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("temporaryOutOfStockComments", new TableInfo.Column("temporaryOutOfStockComments", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("details", new TableInfo.Column("details", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("ingredients", new TableInfo.Column("ingredients", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("benefits", new TableInfo.Column("benefits", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("applicationTechniques", new TableInfo.Column("applicationTechniques", "TEXT", true, 0, null, 1));
        _columnsFeaturedProduct.put("promotionId", new TableInfo.Column("promotionId", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("promotionItemType", new TableInfo.Column("promotionItemType", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("quantityLimit", new TableInfo.Column("quantityLimit", "INTEGER", true, 0, null, 1));
        _columnsFeaturedProduct.put("eventPickupOnly", new TableInfo.Column("eventPickupOnly", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeaturedProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeaturedProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeaturedProduct = new TableInfo("FeaturedProduct", _columnsFeaturedProduct, _foreignKeysFeaturedProduct, _indicesFeaturedProduct);
        final TableInfo _existingFeaturedProduct = TableInfo.read(_db, "FeaturedProduct");
        if (!_infoFeaturedProduct.equals(_existingFeaturedProduct)) {
          // The entity class named here is in the models package, not models.database as for the
          // other tables.
          return new RoomOpenHelper.ValidationResult(false, "FeaturedProduct(com.norralia.android.seneshop.models.FeaturedProduct).\n"
                  + " Expected:\n" + _infoFeaturedProduct + "\n"
                  + " Found:\n" + _existingFeaturedProduct);
        }
        final HashMap<String, TableInfo.Column> _columnsPromo = new HashMap<String, TableInfo.Column>(3);
        _columnsPromo.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsPromo.put("src", new TableInfo.Column("src", "TEXT", true, 0, null, 1));
        _columnsPromo.put("link", new TableInfo.Column("link", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPromo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPromo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPromo = new TableInfo("Promo", _columnsPromo, _foreignKeysPromo, _indicesPromo);
        final TableInfo _existingPromo = TableInfo.read(_db, "Promo");
        if (!_infoPromo.equals(_existingPromo)) {
          return new RoomOpenHelper.ValidationResult(false, "Promo(com.norralia.android.seneshop.models.database.Promo).\n"
                  + " Expected:\n" + _infoPromo + "\n"
                  + " Found:\n" + _existingPromo);
        }
        // Built with the same twelve columns as the NewProductInStock check below; each table is
        // validated separately.
        final HashMap<String, TableInfo.Column> _columnsBackInStockProduct = new HashMap<String, TableInfo.Column>(12);
        _columnsBackInStockProduct.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsBackInStockProduct.put("productSKU", new TableInfo.Column("productSKU", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("productName", new TableInfo.Column("productName", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("pv", new TableInfo.Column("pv", "REAL", true, 0, null, 1));
        _columnsBackInStockProduct.put("unitPrice", new TableInfo.Column("unitPrice", "REAL", true, 0, null, 1));
        _columnsBackInStockProduct.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("productDetails", new TableInfo.Column("productDetails", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("productIngredients", new TableInfo.Column("productIngredients", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("availableOn", new TableInfo.Column("availableOn", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("updatedBy", new TableInfo.Column("updatedBy", "TEXT", true, 0, null, 1));
        _columnsBackInStockProduct.put("isViewed", new TableInfo.Column("isViewed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackInStockProduct = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackInStockProduct = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackInStockProduct = new TableInfo("BackInStockProduct", _columnsBackInStockProduct, _foreignKeysBackInStockProduct, _indicesBackInStockProduct);
        final TableInfo _existingBackInStockProduct = TableInfo.read(_db, "BackInStockProduct");
        if (!_infoBackInStockProduct.equals(_existingBackInStockProduct)) {
          return new RoomOpenHelper.ValidationResult(false, "BackInStockProduct(com.norralia.android.seneshop.models.database.BackInStockProduct).\n"
                  + " Expected:\n" + _infoBackInStockProduct + "\n"
                  + " Found:\n" + _existingBackInStockProduct);
        }
        final HashMap<String, TableInfo.Column> _columnsNewProductInStock = new HashMap<String, TableInfo.Column>(12);
        _columnsNewProductInStock.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsNewProductInStock.put("productSKU", new TableInfo.Column("productSKU", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("productName", new TableInfo.Column("productName", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("pv", new TableInfo.Column("pv", "REAL", true, 0, null, 1));
        _columnsNewProductInStock.put("unitPrice", new TableInfo.Column("unitPrice", "REAL", true, 0, null, 1));
        _columnsNewProductInStock.put("countryCode", new TableInfo.Column("countryCode", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("productDetails", new TableInfo.Column("productDetails", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("productIngredients", new TableInfo.Column("productIngredients", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("availableOn", new TableInfo.Column("availableOn", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("updatedBy", new TableInfo.Column("updatedBy", "TEXT", true, 0, null, 1));
        _columnsNewProductInStock.put("isViewed", new TableInfo.Column("isViewed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewProductInStock = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewProductInStock = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewProductInStock = new TableInfo("NewProductInStock", _columnsNewProductInStock, _foreignKeysNewProductInStock, _indicesNewProductInStock);
        final TableInfo _existingNewProductInStock = TableInfo.read(_db, "NewProductInStock");
        if (!_infoNewProductInStock.equals(_existingNewProductInStock)) {
          return new RoomOpenHelper.ValidationResult(false, "NewProductInStock(com.norralia.android.seneshop.models.database.NewProductInStock).\n"
                  + " Expected:\n" + _infoNewProductInStock + "\n"
                  + " Found:\n" + _existingNewProductInStock);
        }
        // LoginData has nine columns, and tableId is again the first and only key column.
        final HashMap<String, TableInfo.Column> _columnsLoginData = new HashMap<String, TableInfo.Column>(9);
        _columnsLoginData.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsLoginData.put("accessToken", new TableInfo.Column("accessToken", "TEXT", true, 0, null, 1));
        _columnsLoginData.put("tokenType", new TableInfo.Column("tokenType", "TEXT", true, 0, null, 1));
        _columnsLoginData.put("expiresIn", new TableInfo.Column("expiresIn", "TEXT", true, 0, null, 1));
        _columnsLoginData.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, 1));
        _columnsLoginData.put("distId", new TableInfo.Column("distId", "TEXT", true, 0, null, 1));
        // error is declared nullable, matching `error TEXT` in createAllTables.
        _columnsLoginData.put("error", new TableInfo.Column("error", "TEXT", false, 0, null, 1));
        _columnsLoginData.put("expirationDateTime", new TableInfo.Column("expirationDateTime", "INTEGER", true, 0, null, 1));
        _columnsLoginData.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLoginData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLoginData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLoginData = new TableInfo("LoginData", _columnsLoginData, _foreignKeysLoginData, _indicesLoginData);
        final TableInfo _existingLoginData = TableInfo.read(_db, "LoginData");
        if (!_infoLoginData.equals(_existingLoginData)) {
          return new RoomOpenHelper.ValidationResult(false, "LoginData(com.norralia.android.seneshop.models.database.LoginData).\n"
                  + " Expected:\n" + _infoLoginData + "\n"
                  + " Found:\n" + _existingLoginData);
        }
        final HashMap<String, TableInfo.Column> _columnsRenewalStatus = new HashMap<String, TableInfo.Column>(5);
        _columnsRenewalStatus.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsRenewalStatus.put("needsToRenew", new TableInfo.Column("needsToRenew", "INTEGER", true, 0, null, 1));
        // All three message columns are nullable, so false appears three times in a row here.
        _columnsRenewalStatus.put("renewalAgreementText", new TableInfo.Column("renewalAgreementText", "TEXT", false, 0, null, 1));
        _columnsRenewalStatus.put("renewalMessageTitle", new TableInfo.Column("renewalMessageTitle", "TEXT", false, 0, null, 1));
        _columnsRenewalStatus.put("renewalMessageContent", new TableInfo.Column("renewalMessageContent", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRenewalStatus = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRenewalStatus = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRenewalStatus = new TableInfo("RenewalStatus", _columnsRenewalStatus, _foreignKeysRenewalStatus, _indicesRenewalStatus);
        final TableInfo _existingRenewalStatus = TableInfo.read(_db, "RenewalStatus");
        if (!_infoRenewalStatus.equals(_existingRenewalStatus)) {
          return new RoomOpenHelper.ValidationResult(false, "RenewalStatus(com.norralia.android.seneshop.models.database.RenewalStatus).\n"
                  + " Expected:\n" + _infoRenewalStatus + "\n"
                  + " Found:\n" + _existingRenewalStatus);
        }
        final HashMap<String, TableInfo.Column> _columnsAgreement = new HashMap<String, TableInfo.Column>(10);
        _columnsAgreement.put("tableId", new TableInfo.Column("tableId", "INTEGER", true, 1, null, 1));
        _columnsAgreement.put("acceptLabel", new TableInfo.Column("acceptLabel", "TEXT", true, 0, null, 1));
        _columnsAgreement.put("acceptType", new TableInfo.Column("acceptType", "TEXT", true, 0, null, 1));
        _columnsAgreement.put("affirmative", new TableInfo.Column("affirmative", "INTEGER", true, 0, null, 1));
        _columnsAgreement.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, 1));
        // Key position 0 confirms that the agreement id is not part of the primary key.
        _columnsAgreement.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsAgreement.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsAgreement.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsAgreement.put("version", new TableInfo.Column("version", "TEXT", true, 0, null, 1));
        _columnsAgreement.put("isSelected", new TableInfo.Column("isSelected", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgreement = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAgreement = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAgreement = new TableInfo("Agreement", _columnsAgreement, _foreignKeysAgreement, _indicesAgreement);
        final TableInfo _existingAgreement = TableInfo.read(_db, "Agreement");
        if (!_infoAgreement.equals(_existingAgreement)) {
          return new RoomOpenHelper.ValidationResult(false, "Agreement(com.norralia.android.seneshop.models.database.Agreement).\n"
                  + " Expected:\n" + _infoAgreement + "\n"
                  + " Found:\n" + _existingAgreement);
        }
        // A null message is paired with success; RoomOpenHelper then goes ahead with the open.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c0858b29bed7242f02798d5acc96347e", "fa25b45015d67caf449e24d191746e60");
    // A null configuration.name gives an in-memory database with the standard SQLite open helper,
    // so its data is lost when the connection closes.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the SQLite implementation behind the helper can
    // be swapped without changing this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches these ten table names; a table left off this list never notifies observers
  // of its changes.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ProductCategory","ProductSubCategory","Product","FeaturedProduct","Promo","BackInStockProduct","NewProductInStock","LoginData","RenewalStatus","Agreement");
  }

  // Deletes every row from all ten tables in one transaction, then compacts the file.
  @Override
  public void clearAllTables() {
    // Blocks use from the main thread, because the deletes and VACUUM below can take noticeable
    // time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Puts the ten deletes in one transaction so they commit together or, if one throws, none
      // do.
      super.beginTransaction();
      // DELETE does not reset the sqlite_sequence counters used by AUTOINCREMENT. For example, if
      // the last ProductCategory row had tableId 7, the next insert after clearing gets 8, not 1.
      _db.execSQL("DELETE FROM `ProductCategory`");
      _db.execSQL("DELETE FROM `ProductSubCategory`");
      _db.execSQL("DELETE FROM `Product`");
      _db.execSQL("DELETE FROM `FeaturedProduct`");
      _db.execSQL("DELETE FROM `Promo`");
      _db.execSQL("DELETE FROM `BackInStockProduct`");
      _db.execSQL("DELETE FROM `NewProductInStock`");
      _db.execSQL("DELETE FROM `LoginData`");
      _db.execSQL("DELETE FROM `RenewalStatus`");
      _db.execSQL("DELETE FROM `Agreement`");
      // Without this mark, endTransaction in the finally block rolls every delete back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, so the transaction is always closed.
      super.endTransaction();
      // Copies write-ahead-log content into the main file before VACUUM, so that the freed pages
      // can be reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller had already
      // opened an outer transaction around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converters its implementation reports needing. Room checks
  // these against the converters supplied to the builder when the database is created.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(LoginDataDao.class, LoginDataDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductCategoryDao.class, ProductCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductSubCategoryDao.class, ProductSubCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProductDao.class, ProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeaturedProductDao.class, FeaturedProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PromoDao.class, PromoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BackInStockProductDao.class, BackInStockProductDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NewProductInStockDao.class, NewProductInStockDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RenewalStatusDao.class, RenewalStatusDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AgreementDao.class, AgreementDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, so no auto-migration spec classes have to be provided.
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // No automatic migrations are supplied, so moving to version 10 from an older file depends
  // entirely on what the configuration provides.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  // Uses double-checked locking. The first check skips the lock once the DAO exists, the second
  // check inside the lock stops two threads from each creating one, and every caller gets the same
  // instance.
  @Override
  public LoginDataDao loginDao() {
    if (_loginDataDao != null) {
      return _loginDataDao;
    } else {
      // Locks on this database object, which all the other DAO getters also use, so first-time
      // creation of different DAOs is serialised.
      synchronized(this) {
        if(_loginDataDao == null) {
          _loginDataDao = new LoginDataDao_Impl(this);
        }
        return _loginDataDao;
      }
    }
  }

  // Same lazy, once-only creation as loginDao(), for the ProductCategory table.
  @Override
  public ProductCategoryDao categoryDao() {
    if (_productCategoryDao != null) {
      return _productCategoryDao;
    } else {
      synchronized(this) {
        if(_productCategoryDao == null) {
          _productCategoryDao = new ProductCategoryDao_Impl(this);
        }
        return _productCategoryDao;
      }
    }
  }

  // Same lazy, once-only creation, for the ProductSubCategory table.
  @Override
  public ProductSubCategoryDao subCategoryDao() {
    if (_productSubCategoryDao != null) {
      return _productSubCategoryDao;
    } else {
      synchronized(this) {
        if(_productSubCategoryDao == null) {
          _productSubCategoryDao = new ProductSubCategoryDao_Impl(this);
        }
        return _productSubCategoryDao;
      }
    }
  }

  // Same lazy, once-only creation, for the Product table.
  @Override
  public ProductDao productDao() {
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  // Same lazy, once-only creation, for the FeaturedProduct table.
  @Override
  public FeaturedProductDao featuredProductDao() {
    if (_featuredProductDao != null) {
      return _featuredProductDao;
    } else {
      synchronized(this) {
        if(_featuredProductDao == null) {
          _featuredProductDao = new FeaturedProductDao_Impl(this);
        }
        return _featuredProductDao;
      }
    }
  }

  // Same lazy, once-only creation, for the Promo table.
  @Override
  public PromoDao promoDao() {
    if (_promoDao != null) {
      return _promoDao;
    } else {
      synchronized(this) {
        if(_promoDao == null) {
          _promoDao = new PromoDao_Impl(this);
        }
        return _promoDao;
      }
    }
  }

  // Same lazy, once-only creation, for the BackInStockProduct table.
  @Override
  public BackInStockProductDao backInStockProductDao() {
    if (_backInStockProductDao != null) {
      return _backInStockProductDao;
    } else {
      synchronized(this) {
        if(_backInStockProductDao == null) {
          _backInStockProductDao = new BackInStockProductDao_Impl(this);
        }
        return _backInStockProductDao;
      }
    }
  }

  // Same lazy, once-only creation, for the NewProductInStock table.
  @Override
  public NewProductInStockDao newProductInStockDao() {
    if (_newProductInStockDao != null) {
      return _newProductInStockDao;
    } else {
      synchronized(this) {
        if(_newProductInStockDao == null) {
          _newProductInStockDao = new NewProductInStockDao_Impl(this);
        }
        return _newProductInStockDao;
      }
    }
  }

  // Same lazy, once-only creation, for the RenewalStatus table.
  @Override
  public RenewalStatusDao renewalDao() {
    if (_renewalStatusDao != null) {
      return _renewalStatusDao;
    } else {
      synchronized(this) {
        if(_renewalStatusDao == null) {
          _renewalStatusDao = new RenewalStatusDao_Impl(this);
        }
        return _renewalStatusDao;
      }
    }
  }

  // Same lazy, once-only creation, for the Agreement table; like every other getter, it hands this
  // database to the implementation's constructor.
  @Override
  public AgreementDao agreementDao() {
    if (_agreementDao != null) {
      return _agreementDao;
    } else {
      synchronized(this) {
        if(_agreementDao == null) {
          _agreementDao = new AgreementDao_Impl(this);
        }
        return _agreementDao;
      }
    }
  }
}
