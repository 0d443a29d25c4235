/*
 * Holds the inputs of one payment request as an immutable value, with equality and copy generated
 * by the data class.
 */
package com.norralia.android.seneshop.models.shoppingCart

import java.math.BigDecimal

/**
 * Billing and shipping addresses share the ShippingAddress type, and amount is a BigDecimal, so
 * exact decimal places are kept.
 */
data class PayloadMethodViewModel(
    val savePayment: Boolean,
    val originalHost: String,
    val cardType: String?,
    val paymentProvider: String?,
    val profileName: String?,
    val isAync: Boolean,
    val firstName: String,
    val lastName: String,
    val billingAddress: ShippingAddress,
    val shippingAddress: ShippingAddress,
    val amount: BigDecimal,
    val ccv2: String?
)
