/*
 * The callbacks the presenter uses to show a reset request's outcome.
 */
package com.norralia.android.seneshop.forgotPassword

interface ForgotPasswordView {
    fun showEmailAddressFieldError()
    fun showSuccessDialogMessage()
    fun showFailureDialogMessage()
    fun showNetworkErrorMessage(error: Throwable)
}
