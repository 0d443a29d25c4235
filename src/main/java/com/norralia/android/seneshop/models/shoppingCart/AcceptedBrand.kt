/*
 * Immutable holder for a brand's name, logo, currency code, validation string, synchronous flag
 * and processor.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class AcceptedBrand(
    val name: String,
    val logo: String,
    val currencyCode: String,
    val numberValidation: String,
    val isSynchronous: Boolean,
    val processor: String
)
