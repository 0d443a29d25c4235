/*
 * Holds one immutable set of tax amounts for a shopping cart, with handling, shipping and overall
 * figures kept apart; every amount defaults to zero, the label to null, and the details to a fresh
 * TaxDetails, so a caller can name only the fields it knows.
 */
package com.norralia.android.seneshop.models.shoppingCart

import java.math.BigDecimal

/**
 * The generated equals compares each BigDecimal with its own equals, which counts scale, so a
 * Taxes holding BigDecimal("0.00") differs from the default BigDecimal.ZERO even though both mean
 * zero.
 */
data class Taxes (
    val handlingTax: BigDecimal = BigDecimal.ZERO,
    val handlingTaxableAmount: BigDecimal = BigDecimal.ZERO,
    val handlingNonTaxableAmount: BigDecimal = BigDecimal.ZERO,
    val shippingTax: BigDecimal = BigDecimal.ZERO,
    val shippingTaxableAmount: BigDecimal = BigDecimal.ZERO,
    val shippingNonTaxableAmount: BigDecimal = BigDecimal.ZERO,
    val taxableTotal: BigDecimal = BigDecimal.ZERO,
    val totalTaxableAmount: BigDecimal = BigDecimal.ZERO,
    val totalNonTaxableAmount: BigDecimal = BigDecimal.ZERO,
    val usTax: BigDecimal = BigDecimal.ZERO,
    val handlingGST: BigDecimal = BigDecimal.ZERO,
    val handlingHST: BigDecimal = BigDecimal.ZERO,
    val handlingPST: BigDecimal = BigDecimal.ZERO,
    val shippingGST: BigDecimal = BigDecimal.ZERO,
    val shippingHST: BigDecimal = BigDecimal.ZERO,
    val shippingPST: BigDecimal = BigDecimal.ZERO,
    val goodsAndServicesTax: BigDecimal = BigDecimal.ZERO,
    val harmonizedSalesTax: BigDecimal = BigDecimal.ZERO,
    val provincialSalesTax: BigDecimal = BigDecimal.ZERO,
    val taxPercentage: BigDecimal = BigDecimal.ZERO,
    val totalTax: BigDecimal = BigDecimal.ZERO,
    val taxLabel: String? = null,
    val taxDetails: TaxDetails = TaxDetails()
)
