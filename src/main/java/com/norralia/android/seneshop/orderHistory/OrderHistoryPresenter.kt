/*
 * Loads the order history once, when built, and reports to the view with items, an empty message
 * or a network error, hiding the spinner after each. destroy cancels the load through the shared
 * job.
 */
package com.norralia.android.seneshop.orderHistory

import android.util.Log
import com.norralia.android.seneshop.interactor.CartInteractor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OrderHistoryPresenter(view: OrderHistoryView) {

    val TAG = OrderHistoryPresenter::class.java.simpleName

    /**
     * The fetch; destroy cancels it with the screen.
     */
    private val job = Job()

    init {
        view.showSpinner()
        // The main dispatcher keeps view calls on the UI thread.
        GlobalScope.launch(Dispatchers.Main + job) {
            try {
                val orderHistory = CartInteractor.getOrderHistory()
                if (orderHistory.isNotEmpty()) {
                    view.setOrderHistory(orderHistory.toMutableList())
                } else {
                    view.showEmptyMessage()
                }
                view.hideSpinner()
            } catch (e: Exception) {
                // Cancellation from destroy is rethrown so it ends the coroutine quietly instead
                // of showing a network error.
                if (e is CancellationException) throw e
                Log.e(TAG, "[getOrderHistory] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    fun destroy() {
        job.cancel()
    }
}
