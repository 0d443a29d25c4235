package com.norralia.android.seneshop.models

import java.math.BigDecimal

// Data class for product items within an order
data class OrderItem(
    val price: BigDecimal,
    val pv: BigDecimal,
    val weightOz: BigDecimal,
    val promotionId: Int,
    val quantity: Int,
    val imageUrl: String,
    val imageUrlFull: String,
    val itemNumber: String,
    val parentKidId: Int?,
    val productName: String,
    val totalCost: BigDecimal,
    val totalPv: BigDecimal,
    val totalWeight: BigDecimal
)
