/*
 * Tax figures for a cart product; every field has a default, so CartProductTax() gives a
 * non-exempt, all-zero tax.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class CartProductTax(
    val taxExempt: Boolean = false,
    val totalTax: Double = 0.0,
    val totalTaxableAmount: Double = 0.0,
    val totalNonTaxableAmount: Double = 0.0,
    val gst: Double = 0.0,
    val hst: Double = 0.0,
    val pst: Double = 0.0
)
