/*
 * Holds an optional promotion entry; only selected can change after construction, which also
 * changes equality.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class OptionalPromotion(
    var selected: Boolean,
    val parentPromotionId: Int,
    val productId: Int,
    val quantity: Int,
    val name: String,
    val description: String,
    val itemNumber: String
)
