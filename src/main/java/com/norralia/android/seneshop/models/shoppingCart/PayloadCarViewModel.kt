/*
 * Bundles a payment method view model, language code and amount; equality uses BigDecimal.equals,
 * so 1.0 and 1.00 differ.
 */
package com.norralia.android.seneshop.models.shoppingCart

import java.math.BigDecimal

data class PayloadCarViewModel(
    val paymentMethodViewModel: PayloadMethodViewModel,
    val languageCode: String,
    val amount: BigDecimal
)
