/*
 * Shows one product category: it loads that category's subcategories and products from the catalog
 * database off the main thread and passes them to the view. On a catalog refresh it re-reads the
 * category by id, then either shows it again or sends the view back to the products page.
 */
package com.norralia.android.seneshop.products.productCategory

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.models.database.ProductCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ProductCategoryPresenter(val view: ProductCategoryView,
                               var category: ProductCategory,
                               private val database: CatalogDatabase = SeneCart.database) {

    /**
     * Loading starts as soon as the presenter is built, so the view must already accept setup
     * calls.
     */
    init { updateUI() }

    // Reloads the current category; leaves the page if it no longer exists in the catalog
    fun catalogRefreshed() {
        // The calling thread waits here until the database lookup on the IO dispatcher returns.
        runBlocking {
            val newCategory = withContext(Dispatchers.IO) {
                // The count check makes a deleted category come back as null.
                return@withContext if(database.categoryDao().getCategoryByIdCount(category.categoryId) > 0) {
                    database.categoryDao().getCategoryById(category.categoryId)
                } else {
                    return@withContext null
                }
            }
            if(newCategory != null) {
                category = newCategory
                // The reload runs after the reassignment, so it queries the fresh category's id.
                updateUI()
            } else {
                view.returnToProductsPage()
            }
        }
    }

    fun showBreadCrumb() {
        view.showBreadCrumb(category.categoryName)
    }

    private fun updateUI() {
        GlobalScope.launch(Dispatchers.IO) {
            val subCategories = database.subCategoryDao().getSubCategoriesByCategoryId(category.categoryId)
            val products = database.productDao().getProductsByCategoryId(category.categoryId)
            // Both queries finish on the IO thread first, then the view gets subcategories before
            // products on the main thread.
            withContext(Dispatchers.Main) {
                view.setupSubCategories(subCategories)
                view.setupProducts(products)
            }
        }
    }
}
