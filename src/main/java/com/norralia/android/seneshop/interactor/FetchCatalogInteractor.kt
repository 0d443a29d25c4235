/*
 * Rebuilds the local product catalog from the network on the IO dispatcher: it wipes the stored
 * catalog, stores featured products, then walks categories, their subcategories and each
 * subcategory's products, inserting each level before requesting the next. Country and language
 * are read once, so every request in a run uses the same pair. If any request or insert throws,
 * the exception leaves fetchCatalog, the responder is not called, and inserts already made are not
 * undone here.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.interactor.responder.FetchCatalogResponder
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.api.SeneApi
import com.norralia.android.seneshop.network.responseBody.ProductBody
import com.norralia.android.seneshop.network.responseBody.ProductCategoryBody
import com.norralia.android.seneshop.network.responseBody.ProductSubCategoryBody
import com.norralia.android.seneshop.utilities.LocalizationUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @class FetchCatalogInteractor
 *
 * @description Performs the fetching of latest product catalog data and
 * stores it into internal database. Communicates with Responder when completed.
 */
class FetchCatalogInteractor(
    private val responder: FetchCatalogResponder
) {

    private val database: CatalogDatabase = SeneCart.database
    private val productApi: SeneApi = SeneClient.seneApi

	/**
	 * @method fetchCatalog
	 * @description Gets featured products, categories, subCategories, and products from network
	 * and inserts them into database.
	 */
    suspend fun fetchCatalog() = withContext(Dispatchers.IO) {
        val currentCountry = LocalizationUtil.countryCode
        val currentLanguage = LocalizationUtil.langCode

        // Clearing before fetching means rows the server no longer returns do not linger after a
        // complete run.
        database.clearProductCatalog()
        val featuredProducts = productApi.getFeaturedProducts(
                currentCountry, currentLanguage
        )
        database.featuredProductDao().insert(featuredProducts)

        val categoriesCall = ProductCategoryBody(
                currentLanguage,
                currentCountry,
                "SeneShop"
        )
        // The sorted order of categories is the order in which they and their children are
        // inserted and requested.
        val categories = productApi.getProductCategories(
                categoriesCall).sorted()

        for (category in categories) {
            database.categoryDao().insert(category)

            val subCategoriesCall = ProductSubCategoryBody(
                    category.categoryId,
                    currentLanguage,
                    currentCountry,
                    "SeneShop"
            )
            val subCategories = productApi.getProductSubCategories(
                    subCategoriesCall).sorted()

            for (subCategory in subCategories) {
                // Each subcategory row is stamped with its parent's id and name before insert, so
                // stored rows link back to their category and the product request below uses that
                // id.
                subCategory.categoryId = category.categoryId
                subCategory.categoryName = category.categoryName
                database.subCategoryDao().insert(subCategory)

                val productCall = ProductBody(
                        subCategory.categoryId,
                        subCategory.subCategoryId,
                        currentLanguage,
                        currentCountry,
                        "SeneShop"
                )
                val products = productApi.getProducts(
                        productCall)

                for (product in products) {
                    // Inactive products are skipped and never reach the database.
                    if (product.isActive()) {
                        database.productDao().insert(product)
                    }
                }
            }
        }

        // Reached only after every request and insert in the tree has completed.
        responder.onCatalogRetrieved()
    }
}
