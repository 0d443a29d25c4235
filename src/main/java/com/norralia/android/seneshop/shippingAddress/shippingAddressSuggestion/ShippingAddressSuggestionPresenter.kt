/*
 * Lets the user choose between the address they entered and a suggested correction, then stores
 * the one they chose. On construction it copies the fields of SuggestedAddressData and sends each
 * non-empty field of both addresses to the view. The two selection methods record the choice, and
 * saveAddress routes it. A billing choice goes straight back to the payment screen. A shipping
 * choice is sent through CartInteractor on a main-thread coroutine and written into the shared
 * SeneCart state, and when isSelected is true it also goes into the cart. saveAddress only shows
 * an error message unless one of the selection methods has been called first.
 */
package com.norralia.android.seneshop.shippingAddress.shippingAddressSuggestion

import android.util.Log
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.SuggestedAddressData
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShippingAddressSuggestionPresenter(private val view: ShippingAddressSuggestionView, suggestedAddressData: SuggestedAddressData) {
    private val TAG = ShippingAddressSuggestionPresenter::class.java.simpleName

    private val originalAddress: ShippingAddress
    private val suggestedAddress: ShippingAddress
    private val isEditMode: Boolean
    /**
     * Index into SeneCart.shippingAddresses; a negative value makes saveAddress edit the user's
     * default mailing address instead of the address list.
     */
    private val selectedAddressPosition: Int
    /**
     * When true, the saved address also becomes the cart's shipping address and the cart is
     * validated again.
     */
    private val isSelected: Boolean
    private val isBilling: Boolean
    /**
     * Null until the user picks one of the two addresses; saveAddress uses this to detect that no
     * choice was made.
     */
    private var selectedAddress: ShippingAddress?

    init {
        originalAddress = suggestedAddressData.originalAddress
        suggestedAddress = suggestedAddressData.suggestedAddress
        isEditMode = suggestedAddressData.isEditMode
        selectedAddressPosition = suggestedAddressData.selectedAddressPosition
        isSelected = suggestedAddressData.isSelected
        isBilling = suggestedAddressData.isBilling
        selectedAddress = null
        // Only non-null, non-empty fields are sent, so a missing field leaves that view field
        // untouched; the isNullOrEmpty check is what makes each !! below hold.
        if (!originalAddress.addressLine1.isNullOrEmpty()) {
            view.setOriginalAddressLine1(originalAddress.addressLine1!!)
        }
        if (!originalAddress.addressLine2.isNullOrEmpty()) {
            view.setOriginalAddressLine2(originalAddress.addressLine2!!)
        }
        if (!originalAddress.addressLine3.isNullOrEmpty()) {
            view.setOriginalAddressLine3(originalAddress.addressLine3!!)
        }
        if (!originalAddress.locality.isNullOrEmpty()) {
            view.setOriginalAddressCity(originalAddress.locality!!)
        }
        if (!originalAddress.region.isNullOrEmpty()) {
            view.setOriginalAddressState(originalAddress.region!!)
        }
        if (!originalAddress.postalCode.isNullOrEmpty()) {
            view.setOriginalAddressZipcode(originalAddress.postalCode!!)
        }
        if (!originalAddress.country.isNullOrEmpty()) {
            view.setOriginalAddressCountry(originalAddress.country!!)
        }
        if (!suggestedAddress.addressLine1.isNullOrEmpty()) {
            view.setSuggestedAddressLine1(suggestedAddress.addressLine1!!)
        }
        if (!suggestedAddress.addressLine2.isNullOrEmpty()) {
            view.setSuggestedAddressLine2(suggestedAddress.addressLine2!!)
        }
        if (!suggestedAddress.addressLine3.isNullOrEmpty()) {
            view.setSuggestedAddressLine3(suggestedAddress.addressLine3!!)
        }
        if (!suggestedAddress.locality.isNullOrEmpty()) {
            view.setSuggestedAddressCity(suggestedAddress.locality!!)
        }
        if (!suggestedAddress.region.isNullOrEmpty()) {
            view.setSuggestedAddressState(suggestedAddress.region!!)
        }
        if (!suggestedAddress.postalCode.isNullOrEmpty()) {
            view.setSuggestedAddressZipcode(suggestedAddress.postalCode!!)
        }
        if (!suggestedAddress.country.isNullOrEmpty()) {
            view.setSuggestedAddressCountry(suggestedAddress.country!!)
        }
    }

    fun selectedOriginalAddress() {
        selectedAddress = originalAddress
        view.setOriginalSelected()
    }

    fun selectedSuggestedAddress() {
        selectedAddress = suggestedAddress
        view.setSuggestedSelected()
    }

    fun saveAddress() {
        if (selectedAddress == null) {
            view.showErrorMessage()
            return
        }
        // Billing is checked first, so a billing address never reaches CartInteractor, whatever
        // selectedAddressPosition is.
        if (isBilling) {
            view.returnToPaymentScreen(selectedAddress!!)
        } else if (selectedAddressPosition >= 0) {
            addShippingAddress()
        } else {
            editDefaultShippingAddress()
        }
    }

    private fun addShippingAddress() {
        view.showSpinner()
        // Dispatchers.Main runs the view calls and SeneCart updates on the main thread; the
        // coroutine belongs to GlobalScope, so it is not cancelled along with the presenter.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val newShippingAddress = CartInteractor.addShippingAddress(selectedAddress!!)
                // In edit mode the address returned by the server replaces the entry at
                // selectedAddressPosition, so index 2 stays at index 2; otherwise it is appended
                // to the end of the list.
                if (isEditMode) {
                    SeneCart.shippingAddresses.set(selectedAddressPosition, newShippingAddress)
                } else {
                    SeneCart.shippingAddresses.add(newShippingAddress)
                }
                // The cart is changed and validated before the screen is left, so the shipping
                // screen sees the updated cart.
                if (isSelected) {
                    SeneCart.shoppingCart.shippingAddress = newShippingAddress
                    SeneCart.selectedAddress = newShippingAddress
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                }
                view.returnToShippingScreen()
            } catch (e: Exception) {
                Log.e(TAG, "[addShippingAddress] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                // The spinner is hidden only on failure; on success the view leaves this screen
                // instead.
                view.hideSpinner()
            }
        }
    }

    private fun editDefaultShippingAddress() {
        view.showSpinner()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val newShippingAddress = CartInteractor.editDefaultShippingAddress(selectedAddress!!)
                // The returned address replaces the user's mailing address, not an entry in
                // shippingAddresses.
                SeneCart.user.mailingAddress = newShippingAddress
                if (isSelected) {
                    SeneCart.shoppingCart.shippingAddress = newShippingAddress
                    SeneCart.selectedAddress = newShippingAddress
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                }
                view.returnToShippingScreen()
            } catch (e: Exception) {
                Log.e(TAG, "[editDefaultShippingAddress] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }
}
