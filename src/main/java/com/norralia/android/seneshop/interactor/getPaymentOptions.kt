package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.PaymentResponse

/**
 * Gets payment options from the server and stores the cards and accepted brands
 */
suspend fun getPaymentOptions(): PaymentResponse {
    val response = CartInteractor.seneApi.getPaymentCards(CartInteractor.distId)
    // Cards and brands are stored on SeneCart before returning, so later readers see this
    // response.
    SeneCart.paymentCards = response.creditCardViewModels
    SeneCart.acceptedBrands = response.acceptedBrands
    return response
}
