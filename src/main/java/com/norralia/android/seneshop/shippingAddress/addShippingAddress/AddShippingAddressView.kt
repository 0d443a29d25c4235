/*
 * Contract a presenter uses to drive the add or edit shipping address screen. Through it the
 * presenter fills fields, flags missing required ones, relabels fields by country, shows the
 * invalid-address prompt or suggestion screen, and finishes with returnToList.
 */
package com.norralia.android.seneshop.shippingAddress.addShippingAddress

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.SuggestedAddressData
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

interface AddShippingAddressView : LoadingView {
    fun returnToList()
    fun setEditMode()
    fun setRegionList(regions: Array<String>)
    fun setNameField(name: String)
    fun setAddressLine1Field(addressLine1: String)
    fun setAddressLine2Field(addressLine2: String)
    fun setCityField(city: String)
    fun setStateField(state: String)
    fun setZipField(zip: String)
    fun setCountryField(country: String)
    fun clearErrors()
    fun showNameFieldError()
    fun showAddressFieldError()
    fun showCityFieldError()
    fun showStateFieldError()
    fun showZipFieldError()
    /**
     * Takes the already built address and selection flag, so a confirmation can resubmit them
     * without reading the form again.
     */
    fun showInvalidAddressDialog(newShippingAddress: ShippingAddress, isSelected: Boolean)
    fun showSuggestionsPage(data: SuggestedAddressData)
    fun showCanadaFields()
    fun showAustraliaFields()
    fun showNetworkErrorMessage(error: Throwable)
}
