package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.CartProductsResponse

/**
 * Returns the cart response from emptyCart.
 */
suspend fun clearCart(): CartProductsResponse = CartInteractor.seneApi.emptyCart(CartInteractor.distId)
