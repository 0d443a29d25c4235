/*
 * Bundles validated cart products with cart-wide cost, retail cost and PV totals.
 */
package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct

data class CartProductsResponse (
    val products: List<ValidationCartProduct>,
    val totalCost: Double,
    val totalRetailCost: Double,
    val totalPv: Double
)
