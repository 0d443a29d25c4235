/*
 * Drives an add-or-edit shipping address form: it fills the form for the current country, checks
 * the input, validates the address through CartInteractor and writes the saved result into the
 * SeneCart cache. Construction sets the country field and starts loading the region list.
 * prePopulateFields switches to edit mode, and it must run before saveAddress for a save to
 * replace an existing entry rather than append one. saveAddress checks the required fields,
 * validates remotely, then routes by addressPosition to addShippingAddress or
 * editDefaultShippingAddress. Each network step runs in a GlobalScope coroutine on the main
 * dispatcher and reports failures through the view.
 */
package com.norralia.android.seneshop.shippingAddress.addShippingAddress

import android.util.Log
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.SuggestedAddressData
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.network.SeneClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddShippingAddressPresenter(private val view: AddShippingAddressView) {

    /**
     * Set only by prePopulateFields; when true, a successful save replaces the cached entry
     * instead of appending a new one.
     */
    private var isEditMode = false
    /**
     * Index into SeneCart.shippingAddresses, or negative for the user's mailing address. It stays
     * 0 in add mode, so a new address takes the addShippingAddress route in saveAddress.
     */
    private var addressPosition = 0
    private val TAG = AddShippingAddressPresenter::class.java.simpleName

    init {
        // The country field, the extra fields and the region list all follow currentCountry.
        view.setCountryField(SeneCart.currentCountry)
        // Only CA and AU get extra fields; any other code leaves the form as it is.
        when (SeneCart.currentCountry) {
            "CA" -> view.showCanadaFields()
            "AU" -> view.showAustraliaFields()
        }
        // load regions
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val regionsList = withContext(Dispatchers.IO) { SeneClient.seneApi.getRegions(SeneCart.currentCountry) }
                // Each region becomes "code - name", so code ON and name Ontario give "ON -
                // Ontario"; onStateSelected depends on this format.
                val regions = regionsList.map { "${it.code} - ${it.name}"}.toTypedArray()
                view.setRegionList(regions)
            }
            catch (e:Exception){
                Log.e(TAG, "[getRegions] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
            }
        }
    }

    fun prePopulateFields(position:Int){
        view.setEditMode()
        isEditMode = true
        addressPosition = position
        // A negative position picks the mailing address; a position past the end of the list
        // throws IndexOutOfBoundsException.
        val address = if (position >= 0) SeneCart.shippingAddresses[addressPosition] else SeneCart.user.mailingAddress
        // A null field shows as empty text.
        view.setNameField(address.name?:"")
        view.setAddressLine1Field(address.addressLine1?:"")
        view.setAddressLine2Field(address.addressLine2?:"")
        view.setCityField(address.locality?:"")
        view.setStateField(address.region?:"")
        view.setZipField(address.postalCode?:"")
        view.setCountryField(address.country?:"")
    }

    fun saveAddress(name: String, addressLine1: String, addressLine2: String, city: String, state: String, zip: String, country: String, isSelected: Boolean) {
        view.clearErrors()
        val newShippingAddress: ShippingAddress

        var isError = false
        // Every empty required field is flagged before returning, so the user sees all errors at
        // once; addressLine2 and country may be empty.
        if (name.isEmpty()){
            view.showNameFieldError()
            isError = true
        }
        if (addressLine1.isEmpty()){
            view.showAddressFieldError()
            isError = true
        }
        if (city.isEmpty()){
            view.showCityFieldError()
            isError = true
        }
        if (state.isEmpty()){
            view.showStateFieldError()
            isError = true
        }
        if (zip.isEmpty()){
            view.showZipFieldError()
            isError = true
        }
        if (isError)
            return

        if (isEditMode){
            // Fields are written into a copy of the cached object; the cached list or mailing
            // address takes the server's copy only once the save succeeds.
            val address = (if (addressPosition >= 0) SeneCart.shippingAddresses[addressPosition] else SeneCart.user.mailingAddress).copy()
            address.name = name
            address.addressLine1 = addressLine1
            address.addressLine2 = addressLine2
            address.locality = city
            address.region = state
            address.postalCode = zip
            address.country = country
            newShippingAddress = address
        }
        else
            newShippingAddress = ShippingAddress(
                    name,
                    addressLine1,
                    addressLine2,
                    city,
                    state,
                    zip,
                    country,
            )

        // The spinner is hidden again on an invalid address and on every caught failure.
        view.showSpinner()
        // The address is validated first: a valid one is saved, one with a suggestion opens the
        // suggestion page, and an invalid one asks whether to use it anyway. The save branches
        // start their own coroutine and handle their own request errors.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val validation = CartInteractor.validateShippingAddress(newShippingAddress)

                if (!validation.isValid) {
                    view.hideSpinner()
                    if (validation.isInvalidWithSuggestion)
                        view.showSuggestionsPage(SuggestedAddressData(newShippingAddress, validation.suggestedAddress, isEditMode, addressPosition, isSelected, false))
                    else
                        view.showInvalidAddressDialog(newShippingAddress, isSelected)
                }
                else if (addressPosition >= 0)
                    // Both an edited list entry and a brand-new address come here, because add
                    // mode keeps addressPosition at 0; only a negative position goes to
                    // editDefaultShippingAddress.
                    addShippingAddress(newShippingAddress, isSelected)
                else
                    editDefaultShippingAddress(newShippingAddress, isSelected)

            } catch (e: Exception) {
                Log.e(TAG, "[validateShippingAddress] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    fun onStateSelected(state:String){
        // Keeps only the text before " - ", so "ON - Ontario" stores "ON"; a string without the
        // separator is stored whole.
        view.setStateField(state.split(" - ")[0])
    }

    fun addShippingAddress(newShippingAddress: ShippingAddress, isSelected: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val address = CartInteractor.addShippingAddress(newShippingAddress)
                // The server's returned copy either replaces the entry being edited or is appended
                // to the list.
                if (isEditMode)
                    SeneCart.shippingAddresses[addressPosition] = address
                else
                    SeneCart.shippingAddresses.add(address)
                if (isSelected) {
                    SeneCart.shoppingCart.shippingAddress = address
                    SeneCart.selectedAddress = address
                    // The cache and cart are already updated when this runs, so a failure here
                    // shows an error but leaves the new address cached.
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                }
                // Reached only after every call above succeeds; on that path this method does not
                // hide the spinner itself.
                view.returnToList()
            } catch (e: Exception) {
                Log.e(TAG, "[addShippingAddress] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    private fun editDefaultShippingAddress(newShippingAddress: ShippingAddress, isSelected: Boolean) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val address = CartInteractor.editDefaultShippingAddress(newShippingAddress)
                // The server's copy becomes the user's mailing address; the shipping address list
                // is not changed.
                SeneCart.user.mailingAddress = address
                if (isSelected) {
                    SeneCart.shoppingCart.shippingAddress = address
                    SeneCart.selectedAddress = address
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                }
                view.returnToList()
            } catch (e: Exception) {
                Log.e(TAG, "[editDefaultShippingAddress] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }
}
