/*
 * Exercises the catalog database's DAOs under Robolectric, running every query through the db
 * helper on a worker thread. Each test inserts a small set of categories, products, stock
 * notifications or agreements, reads it back through the DAO lookups and counts, and then checks
 * which clear method empties which tables. clearProductCatalog removes categories, sub-categories
 * and products. clearDatabase leaves both stock-notification tables in place,
 * clearNotificationData empties them, and clearRenewalData empties the agreements.
 */
package com.norralia.android.seneshop.database

import com.norralia.android.seneshop.SeneApp
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.database.Agreement
import com.norralia.android.seneshop.models.database.BackInStockProduct
import com.norralia.android.seneshop.models.database.NewProductInStock
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.ProductSubCategory
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The DAOs of the database SeneApp builds, used as their callers use them (off the main thread). */
@RunWith(RobolectricTestRunner::class)
class DaoTest {
    /**
     * Checks that the application is SeneApp before SeneCart.database is touched. The block then
     * runs on a new single-thread executor, and get() makes the call synchronous for the test; an
     * exception thrown inside the block reaches the test wrapped in an ExecutionException.
     */
    private fun <T> db(block: CatalogDatabase.() -> T): T {
        assertTrue(RuntimeEnvironment.getApplication() is SeneApp)
        return Executors.newSingleThreadExecutor().submit(Callable { SeneCart.database.block() }).get()
    }

    /**
     * The id, category, sub-category, item number, name and price come from the arguments, and the
     * name fills two positions. Every other field is a fixed value, so fixtures differ only in
     * what the test passes.
     */
    private fun product(id: Int, item: String, name: String, category: Int, sub: Int, price: Double = 20.0) =
        Product(0, id, category, sub, item, 10.0, name, name, "img", null, "", price, 1, true, false, 1, 1, 1, false, 0, 0, 0, false)

    /**
     * The SKU fills both of the first two text positions; everything else is constant, so these
     * rows differ only by SKU.
     */
    private fun backInStock(sku: String) = BackInStockProduct(0, sku, sku, 1.0, 2.0, "US", "i", "d", "g", "2025-01-01", "x", false)
    private fun newInStock(sku: String) = NewProductInStock(0, sku, sku, 1.0, 2.0, "US", "i", "d", "g", "2025-01-01", "x", false)
    /**
     * The id appears in the text, the id field, the key string and the title, so a row can be
     * traced back to the number it was built from.
     */
    private fun agreement(id: Int) = Agreement(0, "I agree", "checkbox", true, "text $id", id, "a$id", "Agreement $id", "1", false)

    @Test
    fun categoriesAndSubCategoriesAreFoundByTheirOwnIds() {
        db {
            // The second argument is the id that the lookups use (10 and 20 here), not the leading
            // 0.
            categoryDao().insert(ProductCategory(0, 10, "Skin Care", 1))
            categoryDao().insert(ProductCategory(0, 20, "Color Cosmetics", 2))
            // Each pair is a sub-category id and its parent category: 101 and 102 sit under 10,
            // and 201 sits under 20.
            listOf(101 to 10, 102 to 10, 201 to 20).forEach { (sub, cat) ->
                subCategoryDao().insert(ProductSubCategory(0, sub, "sub $sub", sub, cat, "cat $cat"))
            }
        }
        assertEquals("Color Cosmetics", db { categoryDao().getCategoryById(20) }.categoryName)
        // A count lookup returns 1 for a stored id and 0 for an unknown one, rather than failing.
        assertEquals(listOf(1, 0), db { listOf(categoryDao().getCategoryByIdCount(10), categoryDao().getCategoryByIdCount(99)) })
        // The cast to a nullable type lets assertNull check a lookup whose declared type is
        // non-null; an unknown id still yields null at runtime.
        assertNull(db { categoryDao().getCategoryById(99) as ProductCategory? })
        assertEquals("sub 102", db { subCategoryDao().getSubCategoryById(102) }.subCategoryName)
        assertEquals(listOf(1, 0), db { listOf(subCategoryDao().getSubCategoryByIdCount(201), subCategoryDao().getSubCategoryByIdCount(999)) })
        assertNull(db { subCategoryDao().getSubCategoryById(999) as ProductSubCategory? })
        // Only category 10's two sub-categories come back, in ascending id order, and 201 is left
        // out.
        assertEquals(listOf(101, 102), db { subCategoryDao().getSubCategoriesByCategoryId(10) }.map { it.subCategoryId })
        assertEquals(2, db { categoryDao().getAllCategories() }.size)

        // clearProductCatalog empties the category and sub-category tables alike.
        db { clearProductCatalog() }
        assertEquals(listOf(0, 0), db { listOf(categoryDao().getAllCategories().size, subCategoryDao().getAllSubCategories().size) })
    }

    @Test
    fun productsAreReplacedByIdAndFoundByItemCategoryAndName() {
        db {
            productDao().insert(product(1001, "SK101", "Day Cream", 10, 101))
            productDao().insert(product(1007, "LP101", "Lipglow Gloss", 20, 201))
            productDao().insert(product(1008, "LP102", "Lip Liner", 20, 202))
            // Inserting id 1001 again with price 32.0 replaces the earlier row instead of adding a
            // fourth, as the count of 3 and the price read below show.
            productDao().insert(product(1001, "SK101", "Day Cream", 10, 101, price = 32.0))
        }
        assertEquals(3, db { productDao().getAllProducts() }.size)
        // The item-number lookup is nullable, unlike the category lookups, hence the !!.
        val cream = db { productDao().getProductByItemNumber("SK101") }!!
        assertEquals(32.0, cream.productPrice, 0.0)
        assertNull(db { productDao().getProductByItemNumber("NW901") })
        assertEquals(listOf(1, 0), db { listOf(productDao().getProductByItemNumberCount("LP102"), productDao().getProductByItemNumberCount("OLD77")) })
        // Category 20 holds LP101 and LP102 in item-number order; SK101 belongs to category 10.
        assertEquals(listOf("LP101", "LP102"), db { productDao().getProductsByCategoryId(20) }.map { it.itemNumber })
        assertEquals(listOf("LP102"), db { productDao().getProductsByCategoryAndSubCategoryIds(20, 202) }.map { it.itemNumber })
        // The text "lip" matches both lip products whatever the case of their names.
        assertEquals(listOf("LP101", "LP102"), db { productDao().getProductsBySearch("lip") }.map { it.itemNumber })
        // A pattern with % at both ends, in upper case, still matches, and only Lipglow Gloss
        // contains "glow".
        assertEquals(listOf("LP101"), db { productDao().getProductsBySearch("%GLOW%") }.map { it.itemNumber })

        // The changed object keeps the key it was read with, so update rewrites that row and the
        // count stays at 3.
        cream.quantityLimit = 5
        assertEquals(5, db { productDao().update(cream); productDao().getProductByItemNumber("SK101") }!!.quantityLimit)
        assertEquals(3, db { productDao().getAllProducts() }.size)
        assertTrue(db { clearProductCatalog(); productDao().getAllProducts() }.isEmpty())
    }

    @Test
    fun stockNotificationsCountBySkuAndOutlastTheLogoutClear() {
        db {
            // Both the list and the single-item insert overloads are used, leaving three
            // back-in-stock rows and two new-in-stock rows.
            backInStockProductDao().insert(listOf(backInStock("LP101"), backInStock("BD101")))
            backInStockProductDao().insert(backInStock("SK101"))
            newProductInStockDao().insert(listOf(newInStock("SK302"), newInStock("FC101")))
        }
        assertEquals(listOf(1, 0), db { listOf(backInStockProductDao().getProductCount("BD101"), backInStockProductDao().getProductCount("OLD77")) })
        assertNull(db { newProductInStockDao().getNewProductInStock("NW901") as NewProductInStock? })

        // clearDatabase runs, yet the five notification rows survive it.
        db { clearDatabase() }
        assertEquals(listOf(3, 2), db { listOf(backInStockProductDao().getAll().size, newProductInStockDao().getAll().size) })
        db { clearNotificationData() }
        assertEquals(listOf(0, 0), db { listOf(backInStockProductDao().getAll().size, newProductInStockDao().getAll().size) })
    }

    @Test
    fun agreementsKeepTheirSelectionUntilCleared() {
        // The agreements come back in id order, 11, 12, 13.
        val stored = db { agreementDao().insert(listOf(agreement(11), agreement(12), agreement(13))); agreementDao().getAgreements() }
        assertEquals(listOf(11, 12, 13), stored.map { it.id })

        // The selection is changed on the object returned by the read, and update writes it back;
        // only the second agreement turns selected.
        stored[1].isSelected = true
        val after = db { agreementDao().update(stored[1]); agreementDao().getAgreements() }
        assertEquals(listOf(false, true, false), after.map { it.isSelected })
        assertTrue(db { clearRenewalData(); agreementDao().getAgreements() }.isEmpty())
    }
}
