/*
 * Fetches the saved shipping addresses for CartInteractor.distId and stores them in
 * SeneCart.shippingAddresses before returning them.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

/**
 * Gets all saved shipping addresses
 */
suspend fun getShippingAddresses(): List<ShippingAddress> {
    val shippingAddresses = CartInteractor.seneApi.getShippingAddresses(CartInteractor.distId).toMutableList()
    // The caller gets the same mutable list instance that SeneCart keeps, so changes made through
    // either are seen by both.
    SeneCart.shippingAddresses = shippingAddresses
    return shippingAddresses
}
