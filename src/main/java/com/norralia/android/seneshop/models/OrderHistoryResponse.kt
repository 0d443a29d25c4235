package com.norralia.android.seneshop.models

// Data class for order history response
data class OrderHistoryResponse(
    val totalCount: Int,
    val totalPageCount: Int,
    val orders: List<Order>
)
