package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

/**
 * Deletes passed address from consultant
 * @param addressId in order to delete
 * @return A response containing new shipping addresses.
 */
suspend fun deleteShippingAddress(addressId: String): List<ShippingAddress> =
    CartInteractor.seneApi.deleteShippingAddress(CartInteractor.distId, addressId)
