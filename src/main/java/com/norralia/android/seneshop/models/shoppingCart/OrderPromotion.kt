/*
 * Immutable record of two integer ids, a name and a description.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class OrderPromotion(
    val orderPromotionId: Int,
    val promotionId: Int,
    val promotionName: String,
    val description: String
)
