/*
 * Passes a shipping address to the API for validation and returns the response as is, with no
 * local checks.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.ValidateShippingAddressResponse
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

internal suspend fun validateShippingAddress(shippingAddress: ShippingAddress): ValidateShippingAddressResponse = CartInteractor.seneApi.validateShippingAddress(shippingAddress)
