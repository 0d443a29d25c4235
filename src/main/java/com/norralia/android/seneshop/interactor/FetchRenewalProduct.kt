/*
 * Fetches the renewal product as an AddCartProduct, taking no arguments or distId.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.AddCartProduct

suspend fun fetchRenewalProduct(): AddCartProduct = CartInteractor.seneApi.getRenewalProduct()
