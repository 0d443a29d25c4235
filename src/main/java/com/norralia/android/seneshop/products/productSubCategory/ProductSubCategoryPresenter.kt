/*
 * Loads the products of one subcategory from the catalog database on a background thread and
 * passes them to the view on the main thread, starting as soon as the presenter is constructed.
 * After a catalog refresh it re-reads the subcategory by its id. If the subcategory still exists,
 * its products are reloaded; if not, the view returns to the products page.
 */
package com.norralia.android.seneshop.products.productSubCategory

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.models.database.ProductSubCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ProductSubCategoryPresenter constructor(val view: ProductSubCategoryView, var subCategory: ProductSubCategory, private val database : CatalogDatabase = SeneCart.database) {

    init {
        updateUI()
    }

    fun catalogRefreshed() {
        // runBlocking holds the calling thread until the IO lookup returns, so subCategory is
        // replaced before updateUI reads its ids.
        runBlocking {
            val result = withContext(Dispatchers.IO) {
                // The count check turns a missing id into null instead of calling
                // getSubCategoryById.
                if (SeneCart.database.subCategoryDao().getSubCategoryByIdCount(subCategory.subCategoryId) > 0) {
                    SeneCart.database.subCategoryDao().getSubCategoryById(subCategory.subCategoryId)
                } else {
                    null
                }
            }

            if (result != null) {
                this@ProductSubCategoryPresenter.subCategory = result
                updateUI()
            } else {
                view.returnToProductsPage()
            }
        }
    }

    fun showBreadCrumbs() {
        view.showBreadCrumb(subCategory.categoryName, subCategory.subCategoryName)
    }

    private fun updateUI() {
        // GlobalScope keeps this work running apart from the view's lifecycle, and the result is
        // switched to Main so onProductsLoaded runs on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            val products = database.productDao().getProductsByCategoryAndSubCategoryIds(subCategory.categoryId, subCategory.subCategoryId)
            withContext(Dispatchers.Main) {
                view.onProductsLoaded(products)
            }
        }
    }
}
