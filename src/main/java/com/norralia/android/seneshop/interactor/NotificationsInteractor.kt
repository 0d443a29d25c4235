package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.interactor.responder.NotificationsResponder
import com.norralia.android.seneshop.models.database.BackInStockProduct
import com.norralia.android.seneshop.models.database.NewProductInStock
import com.norralia.android.seneshop.network.SeneMobileClient
import com.norralia.android.seneshop.network.api.SeneMobileApi
import com.norralia.android.seneshop.network.responseBody.SeneMobilePassKeyBody
import com.norralia.android.seneshop.network.responseBody.SeneMobileProductsBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @class NotificationsInteractor
 *
 * @description Performs the fetching of users matching notifications and interfaces with Responder
 * to communicate when done.
 */
class NotificationsInteractor(
    private val responder: NotificationsResponder
) {

    private val database: CatalogDatabase = SeneCart.database
    private val seneMobileApi: SeneMobileApi = SeneMobileClient.seneMobileApi

    /**
     * @method getPushProducts
     * @description Fetches Passkey and passes to new and back in stock products APIs to fetch those.
     * Then inserts them into local database for later display to users (after insertion of their products)
     * Returns Responder onRetrieved when completed.
     */
    suspend fun getPushProducts() {
        withContext(Dispatchers.IO) {

            // Set parameters for SeneMobile API Calls to fetch expected products
            val passCall = SeneMobilePassKeyBody()
            // Every product request needs this pass key, so it must be fetched first.
            val passKey = seneMobileApi.getPassKey(passCall).passKey

            val productCall = SeneMobileProductsBody(
                    passKey,
                    SeneCart.currentCountry,
                    SeneCart.currentLanguage
            )

            // Both lists are fetched before the database is touched. A failed request leaves the
            // existing notification rows unchanged.
            val newProducts = seneMobileApi.getNewProducts(productCall)
            val backInStockProducts = seneMobileApi.getBackInStockProducts(productCall)

            // If same user id, means app has already checked products this day. Therefore compare
            // returned data against current notifications data id the db.
            if (SeneCart.isSameUser()) {

                // Only insert NEW notifications that do not match current entries
                for (newProduct in newProducts) {
                    // A row is added only if its SKU exists in the product catalog and is not
                    // already stored. The catalog must be loaded first, or nothing is kept.
                    // Because the check runs again after each insert, a SKU repeated in one
                    // response is stored once.
                    if (database.productDao().getProductByItemNumberCount(
                                    newProduct.productSKU) > 0 &&
                            database.newProductInStockDao().getProductCount(
                                    newProduct.productSKU) == 0) {
                        database.newProductInStockDao().insert(newProduct)
                    }
                }

                // Only insert NEW notifications that do not match current entries
                for (backInStockProduct in backInStockProducts) {
                    if (database.productDao().getProductByItemNumberCount(
                                    backInStockProduct.productSKU) > 0 &&
                            database.backInStockProductDao().getProductCount(
                                    backInStockProduct.productSKU) == 0) {
                        database.backInStockProductDao().insert(backInStockProduct)
                    }
                }
            } else {
                // For a different user, old notifications are wiped and the filtered lists are
                // inserted in bulk. There is no duplicate check on this path, so a repeated SKU in
                // one response is inserted each time it appears.
                database.clearNotificationData()

                // Filter the Facade data to only insert products we are interested in (we have in DB)
                val filteredNewProducts = filterNewProducts(newProducts)
                database.newProductInStockDao().insert(filteredNewProducts)

                // Filter the Facade data to only insert products we are interested in (we have in DB)
                val filteredBackInStockProducts = filterBackInStock(backInStockProducts)
                database.backInStockProductDao().insert(filteredBackInStockProducts)
            }
        }

        // This is called after leaving the IO context, so it runs on the caller's dispatcher.
        responder.onNotificationsRetrieved()
    }

    /**
     * @method filterNewProducts
     * @description Queries for specific products in current passed list of notifications and
     * returns a filtered list the user is interested in.
     *
     * @param newInStockProducts AllNewProducts content from Facade
     * @return Filtered NewProductInStock(s) to match current users Product Catalog.
     */
    private fun filterNewProducts(
            newInStockProducts: List<NewProductInStock>): List<NewProductInStock> {

        // This keeps the input order and runs one catalog count query per item. An empty input
        // gives an empty list.
        val filteredProducts = mutableListOf<NewProductInStock>()
        for (fullProduct in newInStockProducts) {
            val filteredProductCount = database.productDao()
                    .getProductByItemNumberCount(
                            fullProduct.productSKU)

            if (filteredProductCount > 0) {
                filteredProducts.add(fullProduct)
            }
        }
        return filteredProducts

    }

    /**
     * @method filterBackInStock
     * @description Queries for specific products in current passed list of notifications and
     * returns a filtered list the user is interested in.
     *
     * @param backInStockProducts Back in stock products content from Facade
     * @return Filtered BackInStockProduct(s) to match current users Product Catalog.
     */
    private fun filterBackInStock(
            backInStockProducts: List<BackInStockProduct>): List<BackInStockProduct> {

        // This is the same rule as filterNewProducts: an item is kept only when at least one
        // catalog row has its SKU.
        val filteredProducts = mutableListOf<BackInStockProduct>()
        for (fullProduct in backInStockProducts) {
            val filteredProductCount = database.productDao()
                    .getProductByItemNumberCount(
                            fullProduct.productSKU)

            if (filteredProductCount > 0) {
                filteredProducts.add(fullProduct)
            }
        }
        return filteredProducts

    }
}
