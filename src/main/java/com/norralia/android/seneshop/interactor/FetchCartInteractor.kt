/*
 * Fills the shared SeneCart with the cart, payment cards, shipping addresses and pickup address,
 * fetched one after another, then calls the responder. An exception from any request skips
 * onCartFetched and leaves the fields set before it in place.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.responder.FetchCartResponder
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.api.SeneApi

class FetchCartInteractor(private val responder: FetchCartResponder) {

    private val seneApi: SeneApi = SeneClient.seneApi
    /**
     * Read once at construction, so later changes to SeneCart.distId never reach fetchCart.
     */
    private val distId = SeneCart.distId

    suspend fun fetchCart() {
        CartInteractor.fetchShoppingCart()

        val paymentResponse = seneApi.getPaymentCards(distId)
        SeneCart.paymentCards = paymentResponse.creditCardViewModels

        SeneCart.shippingAddresses = seneApi.getShippingAddresses(distId).toMutableList()

        SeneCart.selectedAddress = SeneCart.shoppingCart.shippingAddress

        // An empty pickup list leaves the pickup address unset, and the fetch goes on.
        seneApi.getCustomerPickupAddress().firstOrNull()?.let { SeneCart.customerPickupAddress = it }

        responder.onCartFetched()
    }
}
