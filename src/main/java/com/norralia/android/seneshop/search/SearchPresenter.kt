package com.norralia.android.seneshop.search

import com.norralia.android.seneshop.SeneCart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchPresenter(private val view: SearchView) {

    /**
     * The search in progress; a newer text or the view's destruction cancels it.
     */
    private var searchJob: Job? = null

    fun searchText(searchText: String) {
        searchJob?.cancel()
        // Empty text clears the results without a query, since "%%" would match every product.
        if (searchText.isEmpty()) {
            view.hideNoProductMessage()
            view.retrievedProducts(ArrayList())
            return
        }

        // Runs on the main thread, which the IO query does not hold.
        searchJob = GlobalScope.launch(Dispatchers.Main) {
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
        searchJob?.cancel()
        view.retrievedProducts(ArrayList())
    }

    fun destroy() {
        searchJob?.cancel()
    }
}
