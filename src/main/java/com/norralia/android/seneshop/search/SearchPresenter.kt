package com.norralia.android.seneshop.search

import com.norralia.android.seneshop.SeneCart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class SearchPresenter(private val view: SearchView) {

    fun searchText(searchText: String) {
        // Empty text clears the results without a query, since "%%" would match every product.
        if (searchText.isEmpty()) {
            view.hideNoProductMessage()
            view.retrievedProducts(ArrayList())
            return
        }

        // runBlocking holds the calling thread until the IO query returns.
        runBlocking {
            val productList = withContext(Dispatchers.IO) {
                // The % wildcards give a substring LIKE match, e.g. "lip" becomes "%lip%".
                SeneCart.database.productDao().getProductsBySearch("%${searchText}%")
            }

            view.retrievedProducts(productList)

            if (productList.isEmpty()) view.showNoProductMessage() else view.hideNoProductMessage()
        }
    }

    /**
     * When the products are refreshed, we simply empty the products list in the view
     * and let the user search again
     */
    fun catalogRefreshed() {
        view.retrievedProducts(ArrayList())
    }
}
