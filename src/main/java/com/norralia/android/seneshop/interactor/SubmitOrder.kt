package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.SubmitOrderResponse

internal suspend fun submitOrder(): SubmitOrderResponse {
    SeneCart.shoppingCart.seneCashApplied = SeneCart.seneCashEntered
    if (SeneCart.shoppingCart.creditCardPayments.isNotEmpty()) {
        // Only the first card is reduced by the SeneCash entered: a 50 charge with 10 entered goes
        // as 40.
        SeneCart.shoppingCart.creditCardPayments[0].amount =
            SeneCart.shoppingCart.creditCardPayments[0].amount - SeneCart.seneCashEntered
    }
    return CartInteractor.seneApi.submitOrder(
        body = SeneCart.shoppingCart
    )
}
