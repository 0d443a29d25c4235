/*
 * Implemented by the screen that shows the new-in-stock products.
 */
package com.norralia.android.seneshop.notificationProducts.newProductsInStock

import com.norralia.android.seneshop.models.database.Product

interface NewProductsInStockView {

    fun updateAdapter(products: List<Product>)
}
