package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.SubmitOrderResponse

internal suspend fun submitOrder(): SubmitOrderResponse {
    SeneCart.shoppingCart.seneCashApplied = SeneCart.seneCashEntered
    if (SeneCart.shoppingCart.creditCardPayments.isNotEmpty()) {
        // Only the first card pays, the balance less the SeneCash entered: a 50 balance with 10
        // entered goes as 40, however often the order is sent.
        SeneCart.shoppingCart.creditCardPayments[0].amount =
            SeneCart.shoppingCart.remainingBalance - SeneCart.seneCashEntered
    }
    return CartInteractor.seneApi.submitOrder(
        body = SeneCart.shoppingCart
    )
}
