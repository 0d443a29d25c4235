/*
 * Declares the screen callbacks that the suggestion presenter drives: filling each field of the
 * original and the suggested address, marking which one is selected, and showing errors or leaving
 * the screen.
 */
package com.norralia.android.seneshop.shippingAddress.shippingAddressSuggestion

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

interface ShippingAddressSuggestionView : LoadingView {

    fun setOriginalAddressLine1(line1: String)

    fun setOriginalAddressLine2(line2: String)

    fun setOriginalAddressLine3(line3: String)

    fun setOriginalAddressCity(city: String)

    fun setOriginalAddressState(state: String)

    fun setOriginalAddressZipcode(zipCode: String)

    fun setOriginalAddressCountry(country: String)

    fun setSuggestedAddressLine1(line1: String)

    fun setSuggestedAddressLine2(line2: String)

    fun setSuggestedAddressLine3(line3: String)

    fun setSuggestedAddressCity(city: String)

    fun setSuggestedAddressState(state: String)

    fun setSuggestedAddressZipcode(zipCode: String)

    fun setSuggestedAddressCountry(country: String)

    /**
     * Called after the presenter has stored the choice, so the screen matches what saveAddress
     * will use.
     */
    fun setOriginalSelected()

    fun setSuggestedSelected()

    fun showErrorMessage()

    fun returnToShippingScreen()

    /**
     * The presenter calls this only for billing addresses, and it passes the chosen address on
     * without saving it.
     */
    fun returnToPaymentScreen(billingAddress: ShippingAddress)

    /**
     * Receives any exception thrown while saving; the presenter then hides the spinner.
     */
    fun showNetworkErrorMessage(error: Throwable)
}
