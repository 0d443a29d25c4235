/*
 * Immutable billing address and contact record: addressLines holds any number of lines, and
 * fullName is kept beside the separate first and last names.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class BillingAddressStatus(
    val addressLines: List<String>,
    val country: String,
    val emailAddress: String,
    val firstName: String,
    val fullName: String,
    val lastName: String,
    val locality: String,
    val phone: String,
    val postalCode: String,
    val region: String
)
