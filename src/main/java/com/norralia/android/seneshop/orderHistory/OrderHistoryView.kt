/*
 * The screen callbacks the presenter drives, plus the spinner methods inherited from LoadingView.
 */
package com.norralia.android.seneshop.orderHistory

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.Order

interface OrderHistoryView : LoadingView {

    fun setOrderHistory(orderHistory: List<Order>)

    fun showEmptyMessage()

    fun showNetworkErrorMessage(error: Throwable)
}
