package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart

/**
 * Same server call as validateCartSecondary; only the name differs.
 */
internal suspend fun validateCartPrimary(shoppingCart: ShoppingCart) = CartInteractor.seneApi.validateCart(shoppingCart)
