/*
 * Posts a shipping address under CartInteractor.distId; the API returns a ShippingAddress in
 * reply.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

suspend fun addShippingAddress(address: ShippingAddress): ShippingAddress =
    CartInteractor.seneApi.addShippingAddress(address, CartInteractor.distId)
