/*
 * Callback the back-in-stock presenter uses to push its resolved product list to the screen.
 */
package com.norralia.android.seneshop.notificationProducts.backInStockProducts

import com.norralia.android.seneshop.models.database.Product

interface BackInStockProductsView {

    /**
     * Set products to the adapter.
     */
    fun updateAdapter(products: List<Product>)

}
