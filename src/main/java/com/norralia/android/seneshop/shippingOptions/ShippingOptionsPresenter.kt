/*
 * Reads the cart and the options list from SeneCart once, at construction, and hands the options
 * to the view straight away. When a choice is applied, it copies that option's id, name and
 * description into the shared cart and sets the pickup or selected address. It then validates the
 * cart in a coroutine on the main dispatcher. Success finishes the view; any exception shows an
 * error and re-enables the screen.
 */
package com.norralia.android.seneshop.shippingOptions

import android.util.Log
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.ShippingOption
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShippingOptionsPresenter(private val view: ShippingOptionsView){
    private val TAG: String = ShippingOptionsPresenter::class.java.simpleName

    private val shoppingCart: ShoppingCart = SeneCart.shoppingCart
    private val shippingOptions: List<ShippingOption> = SeneCart.shippingOptions

    init {
        view.populateOptions(shippingOptions)
    }

    fun shippingOptionChanged(position: Int) {
        // The position comes from the adapter, which was given this same list; an index outside
        // the list throws here.
        val shippingOption = shippingOptions[position]
        // The cart is changed before validation, so a failed validation leaves these fields
        // already updated.
        shoppingCart.shippingOptionId = shippingOption.shippingOptionId
        shoppingCart.shippingOptionName = shippingOption.name
        shoppingCart.shippingOptionDescription = shippingOption.description
        if (shippingOption.name == view.customerPickup())
            shoppingCart.shippingAddress = SeneCart.customerPickupAddress
        else
            shoppingCart.shippingAddress = SeneCart.selectedAddress
        view.showSpinner()
        // Runs on the main dispatcher so the view callbacks below touch the UI on its own thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                CartInteractor.validateShoppingCart(shoppingCart)
                view.onFinish()
            } catch (e: Exception) {
                Log.e(TAG, "[validateShoppingCart] onError error=${e.localizedMessage}")
                view.showNetworkErrorMessage(e)
                // Only the failure path hides the spinner; on success the activity finishes
                // without clearing it.
                view.hideSpinner()
            }
        }
    }
}
