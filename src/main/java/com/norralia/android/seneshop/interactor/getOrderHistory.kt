package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.OrderHistoryResponse
import com.norralia.android.seneshop.network.responseBody.OrderHistoryBody

/**
 * Gets order history from the server
 * @param currentDateString sent with the request
 * @return a response with a collection of orders
 */
suspend fun getOrderHistory(currentDateString: String):
        OrderHistoryResponse = CartInteractor.seneApi.getOrderHistory(OrderHistoryBody(currentDateString), CartInteractor.distId)
