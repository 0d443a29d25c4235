/*
 * Carries the card, expiry, wallet and address fields of one payment as an immutable data class.
 */
package com.norralia.android.seneshop.models.shoppingCart

/**
 * Unlike PayloadMethodViewModel, amount and currency are Int here, and walletItemGuid and
 * walletItemName are typed Any, so they accept any non-null value.
 */
data class PaymentInfo(
    val accountNumber: String,
    val amount: Int,
    val billingAddress: BillingAddressStatus,
    val brandCodeInternal: String,
    val brandProviderId: Int,
    val currency: Int,
    val expirationMonth: Int,
    val expirationShort: String,
    val expirationYear: Int,
    val nonceId: String,
    val overrideAVS: Boolean,
    val savePayment: Boolean,
    val securityCode: String,
    val shippingAddress: BillingAddressStatus,
    val walletGuid: String,
    val walletItemGuid: Any,
    val walletItemName: Any
)
