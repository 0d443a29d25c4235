/*
 * Holds the sort order picked on the filter screen as a SortOrder enum name and tells the view
 * which row to highlight. Only applyFilter sends the stored value out.
 */
package com.norralia.android.seneshop.filterProducts

import com.norralia.android.seneshop.products.ProductsGridAdapter

class FilterProductsPresenter(private val view: FilterProductsView, private var sortOrder: String) {

    /**
     * Any string that is not one of the four named orders, such as DEFAULT or an unknown value,
     * highlights the default row but is kept unchanged. For example, starting with "XYZ" and
     * pressing Apply without a tap returns "XYZ".
     */
    init {
        if (sortOrder == ProductsGridAdapter.SortOrder.PRICE_DESC.name) {
            view.selectPriceDesc()
        } else if(sortOrder == ProductsGridAdapter.SortOrder.PRICE_ASC.name) {
            view.selectPriceAsc()
        } else if(sortOrder == ProductsGridAdapter.SortOrder.NAME_DESC.name) {
            view.selectNameDesc()
        } else if(sortOrder == ProductsGridAdapter.SortOrder.NAME_ASC.name) {
            view.selectNameAsc()
        } else {
            view.selectDefault()
        }
    }

    fun defaultClicked() {
        sortOrder = ProductsGridAdapter.SortOrder.DEFAULT.name
        view.selectDefault()
    }

    fun priceDescClicked() {
        sortOrder = ProductsGridAdapter.SortOrder.PRICE_DESC.name
        view.selectPriceDesc()
    }

    fun priceAscClicked() {
        sortOrder = ProductsGridAdapter.SortOrder.PRICE_ASC.name
        view.selectPriceAsc()
    }

    fun nameDescClicked() {
        sortOrder = ProductsGridAdapter.SortOrder.NAME_DESC.name
        view.selectNameDesc()
    }

    fun nameAscClicked() {
        sortOrder = ProductsGridAdapter.SortOrder.NAME_ASC.name
        view.selectNameAsc()
    }

    fun applyFilter() {
        view.applyFilter(sortOrder)
    }
}
