/*
 * Fetches shipping addresses when the presenter is built and gives them to the view with the
 * cart's current address preselected. Building the presenter shows the spinner, then a main-thread
 * coroutine awaits the fetch, hides the spinner and calls updateAddresses. Any exception is logged
 * and passed to the view, and the spinner is hidden in that case too.
 */
package com.norralia.android.seneshop.shippingAddress

import android.util.Log
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShippingAddressPresenter(private val view: ShippingAddressView) {
    private val TAG = ShippingAddressPresenter::class.java.simpleName

    init {

        view.showSpinner()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Its return value is unused; updateAddresses reads the list from SeneCart
                // instead.
                CartInteractor.getShippingAddresses()
                view.hideSpinner()
                updateAddresses()
            } catch (e: Exception) {
                Log.e(TAG, "[getShippingAddresses] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    fun updateAddresses() {
        val allShippingAddresses = SeneCart.getAllShippingAddresses()
        val shippingAddress = SeneCart.shoppingCart.shippingAddress
        // Position of the cart's current address, or the first one if it is not in the list
        var initPosition = 0
        for (index in allShippingAddresses.indices) {
            if (allShippingAddresses[index].id == shippingAddress.id) {
                initPosition = index
                break
            }
        }
        view.populateAddresses(allShippingAddresses, initPosition)
    }

}
