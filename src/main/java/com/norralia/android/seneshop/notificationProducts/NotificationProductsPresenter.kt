/*
 * Backs a notifications screen with two categories, new products and back in stock. Construction
 * starts an IO load that caches both tables and posts each unviewed count to the view on the main
 * thread. Selecting a category waits for that load, marks its cached rows viewed in the database,
 * sums the unviewed rows of both tables for the badge callback, then has the view show that
 * category and drop its count.
 */
package com.norralia.android.seneshop.notificationProducts

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.database.BackInStockProduct
import com.norralia.android.seneshop.models.database.NewProductInStock
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NotificationProductsPresenter(val view: NotificationProductsView,
                                    val callback: NotificationProductsFragment.NotificationsViewedCallback) {
    private val newProductsDao = SeneCart.database.newProductInStockDao()
    private val backInStockDao = SeneCart.database.backInStockProductDao()

    // Filled and read on different IO threads, so the lists are safe to iterate while appended.
    private val newProductsInStock = CopyOnWriteArrayList<NewProductInStock>()
    private val backInStockProducts = CopyOnWriteArrayList<BackInStockProduct>()

    // The latest load; a category tap waits for it, so the rows it adds are marked too.
    private var loading: Job? = null

    init {
        loadData()
    }

    fun loadData() {
        // Each call replaces the tracked job and appends to the cached lists without clearing
        // them.
        loading = GlobalScope.launch(context = Dispatchers.IO) {
            newProductsInStock.addAll(newProductsDao.getAll())
            backInStockProducts.addAll(backInStockDao.getAll())

            val newProductsCount = newProductsDao.getNotViewedCount()
            val backInStockCount = backInStockDao.getNotViewedCount()

            withContext(context = Dispatchers.Main) {
                // A count of zero leaves the view untouched, so an empty category gets no count
                // shown.
                if (newProductsCount > 0) view.showNewProductsCount(newProductsCount.toString())
                if (backInStockCount > 0) view.showBackInStockCount(backInStockCount.toString())
            }
        }
    }

    fun onNewProductsCategorySelected() {
        GlobalScope.launch(context = Dispatchers.IO) {
            // Waiting for the load means every fetched row is in the cache before marking; if the
            // load already finished, join returns at once.
            loading?.join()
            newProductsInStock.forEach {
                it.isViewed = true
                newProductsDao.update(it)
            }

            // The total spans both tables: 0 new plus 3 back-in-stock unviewed gives 3 and updates
            // the counter, while 0 plus 0 hides the badge.
            val totalCount = newProductsDao.getNotViewedCount() + backInStockDao.getNotViewedCount()

            withContext(context = Dispatchers.Main) {
                if (totalCount > 0) callback.updateNotificationCounter(totalCount)
                else callback.hideNotificationBadge()

                view.loadNewProducts()
                view.hideNewProductsCount()
            }
        }
    }

    fun onBackInStockCategorySelected() {
        GlobalScope.launch(context = Dispatchers.IO) {
            // Same steps as the new-products path, applied to the back-in-stock table.
            loading?.join()
            backInStockProducts.forEach {
                it.isViewed = true
                backInStockDao.update(it)
            }

            val totalCount = newProductsDao.getNotViewedCount() + backInStockDao.getNotViewedCount()

            withContext(context = Dispatchers.Main) {
                if (totalCount > 0) callback.updateNotificationCounter(totalCount)
                else callback.hideNotificationBadge()

                view.loadBackInStock()
                view.hideBackInStockCount()
            }
        }
    }
}
