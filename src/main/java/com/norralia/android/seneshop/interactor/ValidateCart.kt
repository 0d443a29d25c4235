/*
 * Sends a shopping cart to the shared API client's validateCart call and returns its result.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart

internal suspend fun validateCart(shoppingCart: ShoppingCart) = CartInteractor.seneApi.validateCart(shoppingCart)
