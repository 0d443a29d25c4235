package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart

/**
 * Same server call as validateCartPrimary; only the name differs.
 */
internal suspend fun validateCartSecondary(shoppingCart: ShoppingCart) = CartInteractor.seneApi.validateCart(shoppingCart)
