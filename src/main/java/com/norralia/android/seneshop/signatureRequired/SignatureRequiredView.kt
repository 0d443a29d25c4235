/*
 * The calls the presenter makes to update the selection, report errors, or move on to checkout.
 */
package com.norralia.android.seneshop.signatureRequired

interface SignatureRequiredView {
    fun selectRequireSignature()
    fun selectNotRequireSignature()
    fun goToCheckoutScreen(isSignatureRequired: Boolean)
    fun showEmptyIdMessage()
    fun showNetworkError(error: Throwable)
    fun showSelectionRequiredError()
    fun showInvalidIdError()
}
