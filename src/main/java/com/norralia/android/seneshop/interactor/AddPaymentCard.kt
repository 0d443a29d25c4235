/*
 * Sends the given card payment to the API under CartInteractor.distId and returns the resulting
 * PaymentResponse.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.PaymentResponse
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment

suspend fun addPaymentCard(payment: CreditCartPayment): PaymentResponse =
    CartInteractor.seneApi.addPaymentCard(payment, CartInteractor.distId)
