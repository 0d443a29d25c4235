/*
 * Callbacks through which the presenter hands the screen its products, breadcrumb names and a
 * leave-page request.
 */
package com.norralia.android.seneshop.products.productSubCategory

import com.norralia.android.seneshop.models.database.Product

interface ProductSubCategoryView {
    fun onProductsLoaded(products: List<Product>)
    fun showBreadCrumb(categoryName: String, subCategoryName: String)
    fun returnToProductsPage()
}
