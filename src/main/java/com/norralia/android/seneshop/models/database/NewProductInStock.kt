/*
 * Describes a stocked product record: its identity, pricing, country and display texts, plus a
 * viewed flag that can be changed later.
 */
package com.norralia.android.seneshop.models.database

data class NewProductInStock(
    val tableId: Int,
    val productSKU: String,
    val productName: String,
    val pv: Double,
    val unitPrice: Double,
    val countryCode: String,
    val image: String,
    val productDetails: String,
    val productIngredients: String,
    val availableOn: String,
    val updatedBy: String,
    var isViewed: Boolean
)
