/*
 * Lets the presenter pass loaded cards to the screen or report a failed load, alongside
 * LoadingView's spinner.
 */
package com.norralia.android.seneshop.paymentOptions

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment

interface PaymentOptionsView : LoadingView {
    fun updatePaymentOptions(paymentOptions: List<CreditCartPayment>)
    fun showNetworkErrorMessage(error: Throwable)
}
