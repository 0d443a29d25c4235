/*
 * Declares what the add-payment-option screen must offer its caller: filling address fields,
 * switching region-specific layouts, flagging single fields in error, and moving on to a dialog,
 * suggestions, a web page or back to the list.
 */
package com.norralia.android.seneshop.paymentOptions.addPaymentOption

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.SuggestedAddressData
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment

interface AddPaymentOptionView : LoadingView {

    fun setEditMode()
    fun setRegionList(regions: Array<String>)

    /**
     * Only Australia and Canada get their own field layouts among these methods.
     */
    fun showAustraliaFields()
    fun showCanadaFields()

    fun setState(state: String)
    fun setAddressLine1(line1: String)
    fun setAddressLine2(line2: String)
    fun setCity(city: String)
    fun setZipCode(zipCode: String)

    fun clearErrors()

    fun showAddressLine1Error()
    fun showStateError()
    fun showCityError()
    fun showZipCodeError()

    fun showInvalidAddressDialog(paymentCard: CreditCartPayment)
    fun showSuggestionsPage(data: SuggestedAddressData)

    fun showWebView(url: String)

    fun returnToList()

    fun showErrorMessage(message: String)
    fun showNetworkErrorMessage(error: Throwable)
}
