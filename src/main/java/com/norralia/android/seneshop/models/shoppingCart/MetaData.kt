/*
 * Immutable holder of four string values, compared field by field.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class MetaData(
    val CaptureNavigateUrl: String,
    val CaptureReturnUrl: String,
    val DistributorId: String,
    val HideSavedPayments: String
)
