/*
 * Declares the Room database that holds the shop's catalog, login, promo, notification and renewal
 * tables. It hands out one generated DAO per table and groups their clear() calls into helpers
 * that reset related sets of tables. Each helper runs the listed DAOs' DELETE statements in order.
 * clearDatabase leaves the back_in_stock and new_in_stock rows in place, and clearNotificationData
 * is the helper that empties those two.
 */
package com.norralia.android.seneshop.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.norralia.android.seneshop.database.dao.AgreementDao
import com.norralia.android.seneshop.database.dao.BackInStockProductDao
import com.norralia.android.seneshop.database.dao.FeaturedProductDao
import com.norralia.android.seneshop.database.dao.LoginDataDao
import com.norralia.android.seneshop.database.dao.NewProductInStockDao
import com.norralia.android.seneshop.database.dao.ProductCategoryDao
import com.norralia.android.seneshop.database.dao.ProductDao
import com.norralia.android.seneshop.database.dao.ProductSubCategoryDao
import com.norralia.android.seneshop.database.dao.PromoDao
import com.norralia.android.seneshop.database.dao.RenewalStatusDao
import com.norralia.android.seneshop.models.FeaturedProduct
import com.norralia.android.seneshop.models.database.Agreement
import com.norralia.android.seneshop.models.database.BackInStockProduct
import com.norralia.android.seneshop.models.database.LoginData
import com.norralia.android.seneshop.models.database.NewProductInStock
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.ProductSubCategory
import com.norralia.android.seneshop.models.database.Promo
import com.norralia.android.seneshop.models.database.RenewalStatus

/**
 * Every class listed here becomes a table. With version 1 and exportSchema off, changing any
 * entity's columns needs a higher version number and a way for Room to migrate existing databases.
 */
@Database(entities = [
                     ProductCategory::class,
                     ProductSubCategory::class,
                     Promo::class,
                     Product::class,
                     FeaturedProduct::class,
                     LoginData::class,
                     BackInStockProduct::class,
                     NewProductInStock::class,
                     RenewalStatus::class,
                     Agreement::class],
         version = 1, exportSchema = false)
/**
 * Converter supplies the conversions Room uses for field types it cannot store in a column
 * directly.
 */
@TypeConverters(Converter::class)
abstract class CatalogDatabase : RoomDatabase() {

    /**
     * Room generates the implementation behind each abstract DAO getter.
     */
    abstract fun categoryDao(): ProductCategoryDao
    abstract fun subCategoryDao(): ProductSubCategoryDao
    abstract fun promoDao(): PromoDao
    abstract fun productDao(): ProductDao
    abstract fun featuredProductDao(): FeaturedProductDao
    abstract fun loginDao(): LoginDataDao
    abstract fun backInStockProductDao(): BackInStockProductDao
    abstract fun newProductInStockDao(): NewProductInStockDao
    abstract fun renewalDao(): RenewalStatusDao
    abstract fun agreementDao(): AgreementDao

    /**
     * Runs the DELETEs one after another on the calling thread. Like the DAO calls themselves, it
     * belongs off the main thread unless the database was built to allow main-thread queries.
     */
    fun clearDatabase() {
        loginDao().clear()

        categoryDao().clear()
        subCategoryDao().clear()
        productDao().clear()
        featuredProductDao().clear()

        promoDao().clear()

        renewalDao().clear()
        agreementDao().clear()
    }

    fun clearProductCatalog() {
        categoryDao().clear()
        subCategoryDao().clear()
        productDao().clear()
        featuredProductDao().clear()
    }

    fun clearNotificationData() {
        backInStockProductDao().clear()
        newProductInStockDao().clear()
    }

    fun clearRenewalData() {
        renewalDao().clear()
        agreementDao().clear()
    }
}
