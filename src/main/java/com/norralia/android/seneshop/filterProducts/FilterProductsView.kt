/*
 * Callbacks the presenter uses to highlight one sort row or to return the choice.
 */
package com.norralia.android.seneshop.filterProducts

interface FilterProductsView {
    fun selectDefault()
    fun selectPriceDesc()
    fun selectPriceAsc()
    fun selectNameDesc()
    fun selectNameAsc()
    fun applyFilter(filter: String)
}
