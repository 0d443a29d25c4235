package com.norralia.android.seneshop.network.responseBody

import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct

/**
 * Request payload pairing a cart id with a single ValidationCartProduct.
 */
data class UpdateCartBody(
    val cartId: Int,
    val product: ValidationCartProduct
)
