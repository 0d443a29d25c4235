/*
 * Callbacks through which SearchPresenter delivers results and no-result message state.
 */
package com.norralia.android.seneshop.search

import com.norralia.android.seneshop.models.database.Product

interface SearchView {

    fun retrievedProducts(products: List<Product>)

    fun showNoProductMessage()

    fun hideNoProductMessage()
}
