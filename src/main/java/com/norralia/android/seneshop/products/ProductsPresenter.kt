package com.norralia.android.seneshop.products

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.database.CatalogDatabase
import com.norralia.android.seneshop.models.database.Product

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductsPresenter(
    val view: ProductsView,
    private val database: CatalogDatabase = SeneCart.database
) {

    /**
     * Parent of the reads; destroy cancels them with the view.
     */
    private val job = Job()

    /**
     * Constructing the presenter immediately starts a database read.
     */
    init {
        updateUI()
    }

    fun catalogRefreshed() {
        updateUI()
    }

    /**
     * Sets View data from the Database
     */
    private fun updateUI() {
        // Reads run on the IO dispatcher, as a child of job, so destroy cancels them with the view.
        GlobalScope.launch(Dispatchers.IO + job) {

            val featuredProducts = database.featuredProductDao().getAllFeaturedProducts()
            val productCategories = database.categoryDao().getAllCategories()
            val promos = database.promoDao().getAllPromos()

            val products = featuredProducts.map { inputProduct ->
                Product(inputProduct)
            }.toMutableList()

            // The view touches UI, so all three lists are delivered together on the main thread.
            withContext(Dispatchers.Main) {
                view.loadFeaturedProducts(products)
                view.loadProductCategories(productCategories)
                view.loadPromos(promos)
            }
        }
    }

    fun destroy() {
        job.cancel()
    }

}
