package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart

/**
 * Gets the current balance of both seneCash and seneBucks, then the shipping options
 * for the current cart, and sets the name of the selected shipping option.
 */
suspend fun getCurrentBalanceAndShippingOptions() {
    SeneCart.seneBuckBalance = CartInteractor.seneApi.getSeneBucksBalance(CartInteractor.distId)
    SeneCart.seneCashBalance = CartInteractor.seneApi.getSeneCashBalance(CartInteractor.distId)

    // Options are requested for the cart as it stands, after both balances are fetched.
    val shippingOptions = CartInteractor.seneApi.getShippingOptions(SeneCart.shoppingCart)
    SeneCart.shippingOptions = shippingOptions

    // If no option matches the cart's id, shippingOptionName is left unchanged, keeping whatever
    // name it held before.
    for (option in shippingOptions) {
        if (option.shippingOptionId == SeneCart.shoppingCart.shippingOptionId) {
            SeneCart.shoppingCart.shippingOptionName = option.name
            break
        }
    }
}
