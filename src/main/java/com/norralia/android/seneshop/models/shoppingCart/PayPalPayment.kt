/*
 * Immutable payment record: a Double amount, string identifiers and a nested ShippingAddress.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class PayPalPayment(
    val amount: Double,
    val name: String,
    val notes: String,
    val paymentId: String,
    val transactionId: String,
    val externalOrderIdReference: String,
    val address: ShippingAddress
)
