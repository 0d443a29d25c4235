package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.CartProductsResponse
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.network.responseBody.UpdateCartBody

/**
 * Removal goes through UpdateCartBody with 0 as its first argument and the product.
 */
suspend fun deleteProductResponse(product: ValidationCartProduct): CartProductsResponse =
    CartInteractor.seneApi.deleteCartProduct(UpdateCartBody(0,product), CartInteractor.distId)
