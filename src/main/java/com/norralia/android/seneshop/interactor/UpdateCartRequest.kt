/*
 * Sends one cart product to the update-cart API, wrapped in an UpdateCartBody and keyed by
 * CartInteractor.distId, and returns the API's CartProductsResponse.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.CartProductsResponse
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.network.responseBody.UpdateCartBody

internal suspend fun updateCartRequest(cartProduct: ValidationCartProduct): CartProductsResponse = CartInteractor.seneApi.updateCart(
    body = UpdateCartBody(0, cartProduct),
    distId = CartInteractor.distId
)
