/*
 * Screen callbacks the category presenter uses to show subcategories, products and a name
 * breadcrumb, or to return to the products page.
 */
package com.norralia.android.seneshop.products.productCategory

import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.database.ProductSubCategory

interface ProductCategoryView {
    fun setupSubCategories(subCategories: List<ProductSubCategory>)
    fun setupProducts(products: List<Product>)
    fun returnToProductsPage()
    fun showBreadCrumb(categoryName: String)
}
