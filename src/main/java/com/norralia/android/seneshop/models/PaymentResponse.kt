package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.shoppingCart.AcceptedBrand
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment

/**
 * Card brands and saved cards; error is the only nullable field.
 */
data class PaymentResponse(
    val acceptedBrands: List<AcceptedBrand>, // A list of accepted credit card types
    val creditCardViewModels: List<CreditCartPayment>,
    val error: String?
)
