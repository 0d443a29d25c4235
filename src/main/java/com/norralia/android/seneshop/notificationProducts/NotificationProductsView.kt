/*
 * Presenter-driven screen contract: for each category, show or hide a text count and load its
 * list.
 */
package com.norralia.android.seneshop.notificationProducts

interface NotificationProductsView {
    fun showNewProductsCount(count:String)
    fun hideNewProductsCount()
    fun loadNewProducts()

    fun showBackInStockCount(count:String)
    fun hideBackInStockCount()
    fun loadBackInStock()
}
