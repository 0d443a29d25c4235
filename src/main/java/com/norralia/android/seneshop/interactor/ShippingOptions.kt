/*
 * Asks the API for the shipping options that fit a cart, sending the whole cart as the body.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.ShippingOption
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart

internal suspend fun shippingOptions(shoppingCart: ShoppingCart): List<ShippingOption> = CartInteractor.seneApi.getShippingOptions(
    body = shoppingCart
)
