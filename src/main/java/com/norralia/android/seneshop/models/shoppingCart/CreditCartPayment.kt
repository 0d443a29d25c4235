/*
 * Holds one card payment record: the card holder, card number and security code, expiry, billing
 * and shipping addresses, amount, and status and reference fields. The primary constructor takes
 * every field. The two secondary constructors build an unexpired, unsaved record with a fixed
 * provider name, filling the reference and display fields with empty strings, the amount with zero
 * and transactionId with null. Both build billing and shipping as two separate ShippingAddress
 * objects from the same address arguments.
 */
package com.norralia.android.seneshop.models.shoppingCart

import java.math.BigDecimal

/**
 * Fields declared var (card type, names, card number, cvv2, expiry, billing address, amount and
 * transaction ids) can change after creation. As a data class, equals, hashCode and copy use every
 * constructor field.
 */
data class CreditCartPayment(val expired: Boolean,
                             val paymentId: String,
                             val vaultId: String?,
                             val initialTransactionId: String?,
                             var cardType: String,
                             val paymentProvider: String,

                             var firstName: String,
                             var lastName: String,
                             var creditCardNumber: String,
                             var cvv2: String?,

                             val error: Any?,
                             val profileName: String,
                             val savePayment: Boolean,

                             val paymentTypeDisplay: String?,
                             val authorizationStatusDisplay: String?,
                             val paymentType: String?,
                             val externalOrderIdReference: String?,
                             val uniqueIdentifier: String?,
                             val paymentDateDisplay: String?,
                             val isAync: Boolean,
                             val authorizationStatus: String?,

                             var paymentTransactionId: String?,

                             var expMonth: Int,
                             var expYear: Int,
                             var displayExpDate: String?,

                             var billingAddress: ShippingAddress,
                             val shippingAddress: ShippingAddress?,

                             var amount: BigDecimal,
                             var transactionId: String?) {
    // Full card entry: cardNumber goes to creditCardNumber and cvv goes to cvv2. Expiry values are
    // stored as given, so expMonth 3 stays 3, while displayExpDate stays empty. Each address gets
    // an empty first argument.
    constructor(
        cardType: String,
        firstName: String,
        lastName: String,
        cardNumber: String,
        expMonth: Int,
        expYear: Int,
        cvv: String,
        addressLine1: String,
        addressLine2: String,
        city: String,
        state: String,
        zip: String,
        country: String
    ): this(false, "", "", "", cardType, "MetricsGlobal", firstName, lastName, cardNumber, cvv, null, "", false,
        "", "", "", "", "", "", false, "",
        "", expMonth, expYear, "", ShippingAddress("", addressLine1, addressLine2, city, state, zip, country),
        ShippingAddress("", addressLine1, addressLine2, city, state, zip, country),
        BigDecimal.ZERO, null)

    // Address-only entry: the card type is "New Card", the card number and cvv2 are empty, and
    // expMonth and expYear are 0. Those fields are vars, so they can be set later on this object.
    constructor(
        addressLine1: String,
        addressLine2: String,
        city: String,
        state: String,
        zipCode: String,
        countryCode: String,
        firstName: String,
        lastName: String,
    ): this(false, "", "", "", "New Card", "MetricsGlobal", firstName, lastName, "", "", null, "", false,
        "", "", "", "", "", "", false, "",
        "", 0, 0, "", ShippingAddress("", addressLine1, addressLine2, city, state, zipCode, countryCode),
        ShippingAddress("", addressLine1, addressLine2, city, state, zipCode, countryCode),
        BigDecimal.ZERO, null)
}
