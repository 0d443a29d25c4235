/*
 * Reads the stored new-in-stock records, looks up the full product for each SKU, and passes the
 * resulting list to the view. Database reads run on the IO dispatcher, and the view is updated on
 * the main thread.
 */
package com.norralia.android.seneshop.notificationProducts.newProductsInStock

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.database.NewProductInStock
import com.norralia.android.seneshop.models.database.Product
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NewProductsInStockPresenter(private val view: NewProductsInStockView) {

    fun updateProducts() {
        // Launched on Main so that updateAdapter runs on the UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            val productsInStock = withContext(Dispatchers.IO) {
                SeneCart.database.newProductInStockDao().getAll()
            }

            val list = convertNewProductsInStockToProducts(productsInStock)
            view.updateAdapter(list)
        }
    }

    /**
     * Runs one lookup per record, in order, and drops records with no matching product, so the
     * result can be shorter than the input. A repeated SKU gives a repeated product, and an empty
     * input gives an empty list.
     */
    private suspend fun convertNewProductsInStockToProducts(list: List<NewProductInStock>): ArrayList<Product> {
        val productList = ArrayList<Product>()
        for (stock in list) {
            val product = withContext(Dispatchers.IO) {SeneCart.database.productDao().getProductByItemNumber(stock.productSKU)}

            if (product != null) {
                productList.add(product)
            }
        }

        return productList
    }
}
