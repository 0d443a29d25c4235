package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

/**
 * Sets a new default shipping address.
 * @param newShippingAddress to set as new default address.
 * @return the shipping address returned by the server.
 */
suspend fun editDefaultShippingAddress(newShippingAddress: ShippingAddress): ShippingAddress =
    CartInteractor.seneApi.editDefaultShippingAddress(newShippingAddress, CartInteractor.distId)
