/*
 * Loads the saved back-in-stock entries from the database off the main thread and maps each
 * entry's SKU to a stored product. It then hands the resulting list to the view on the main
 * thread.
 */
package com.norralia.android.seneshop.notificationProducts.backInStockProducts

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.database.BackInStockProduct
import com.norralia.android.seneshop.models.database.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BackInStockProductsPresenter(private val view: BackInStockProductsView) {

    /**
     * Retrieve products and put it into view.
     */
    fun updateProducts() {
        GlobalScope.launch(Dispatchers.Main) {
            // Only the DAO read moves to the IO dispatcher; the result returns to the Main
            // dispatcher before the view is touched.
            val backInStockProductsList = withContext(Dispatchers.IO) {
                SeneCart.database.backInStockProductDao().getAll()
            }
            val productsList = convertBackInStockProductsToProducts(backInStockProductsList)
            view.updateAdapter(productsList)
        }
    }

    /**
     * Convert back in stock products list to products list.
     */
    private suspend fun convertBackInStockProductsToProducts(backInStockProducts: List<BackInStockProduct>): ArrayList<Product> {
        val productList = ArrayList<Product>()
        for (backInStockProduct in backInStockProducts) {
            // Does one IO lookup per entry, in list order; an entry whose SKU has no stored
            // product (null) is dropped, so the result can be shorter than the input.
            val product = withContext(Dispatchers.IO) { SeneCart.database.productDao().getProductByItemNumber(backInStockProduct.productSKU) }
            product?.let { productList.add(it) }
        }
        return productList
    }

}
