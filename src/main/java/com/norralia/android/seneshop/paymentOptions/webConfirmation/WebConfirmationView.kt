/*
 * Lists what WebConfirmationPresenter asks of its screen: a missing-payment error, order
 * confirmation, general and network errors, logout with a message, and the renewal screen.
 */
package com.norralia.android.seneshop.paymentOptions.webConfirmation

import com.norralia.android.seneshop.baseClasses.LoadingView

interface WebConfirmationView : LoadingView {

    fun showPaymentMissingErrorMessage()

    fun showConfirmationScreen(orderId: Long)

    fun showErrorMessage(message: String)

    fun logoutOnError(errorMessage: String)

    fun showNetworkErrorMessage(error: Throwable)

    fun goToRenewalScreen(errorMessage: Throwable)

}
