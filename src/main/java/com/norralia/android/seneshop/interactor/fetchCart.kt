package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.CartProductsResponse

/**
 * Fetches current cart from network
 * @return contents of cart
 */
suspend fun fetchCart(): CartProductsResponse = CartInteractor.seneApi.getCart(CartInteractor.distId)
