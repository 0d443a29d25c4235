package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.AddCartProduct
import com.norralia.android.seneshop.models.CartProductsResponse

//AddToCart
suspend fun addRenewalFeeToCartResponse(addCartProducts: List<AddCartProduct>): CartProductsResponse =
    CartInteractor.seneApi.addProductsToCart(addCartProducts, CartInteractor.distId)
