/*
 * Deletes a card by its payment id alone, without distId, returning a CreditCartPayment list.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment

suspend fun deletePaymentCard(paymentId: String): List<CreditCartPayment> =
    CartInteractor.seneApi.deletePaymentCard(paymentId)
