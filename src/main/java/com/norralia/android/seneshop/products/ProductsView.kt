/*
 * Lets the presenter push catalog data to the screen. ProductsPresenter calls all three on the
 * main thread in declaration order.
 */
package com.norralia.android.seneshop.products

import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductCategory
import com.norralia.android.seneshop.models.database.Promo

interface ProductsView {
    fun loadFeaturedProducts(featuredProducts: List<Product>)
    fun loadProductCategories(productCategories: List<ProductCategory>)
    fun loadPromos(promos: List<Promo>)
}
