/*
 * Display contract the presenter drives: addresses with the index to preselect, error display, and
 * spinner control inherited from LoadingView.
 */
package com.norralia.android.seneshop.shippingAddress

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

interface ShippingAddressView : LoadingView {

    fun populateAddresses(addresses: List<ShippingAddress>, currentPosition: Int)

    fun showNetworkErrorMessage(error: Throwable)
}
