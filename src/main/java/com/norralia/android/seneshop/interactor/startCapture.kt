package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.shoppingCart.PayloadCarViewModel
import com.norralia.android.seneshop.models.shoppingCart.StatusResponse

/**
 * Tries to save a new payment method
 * @param newPaymentCard to save
 * @return a status response.
 */
suspend fun startCapture(newPaymentCard: PayloadCarViewModel): StatusResponse =
    CartInteractor.seneApi.startCapture(newPaymentCard)
