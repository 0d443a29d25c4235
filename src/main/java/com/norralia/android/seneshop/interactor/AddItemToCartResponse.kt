/*
 * Adds to the cart whatever ModelUtil.addCartProducts holds at call time, under
 * CartInteractor.distId, so callers fill that list first.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.CartProductsResponse
import com.norralia.android.seneshop.utilities.ModelUtil

suspend fun addItemToCartResponse(): CartProductsResponse =
    CartInteractor.seneApi.addProductsToCart(ModelUtil.addCartProducts, CartInteractor.distId)
