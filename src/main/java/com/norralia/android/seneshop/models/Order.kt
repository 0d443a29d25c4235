package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.shoppingCart.TrackingInfo
import java.math.BigDecimal

// Data class for a single order in the order history
data class Order(
    val externalOrderId: String,
    val internalOrderId: String?,
    val isGreenLightOrder: Boolean,
    val isEmployeeOrder: Boolean,
    val isInternalOrder: Boolean,
    val orderTypeId: Int,
    val orderDate: String,
    val orderTotal: BigDecimal,
    val orderStatusDescription: String,
    val orderStatusId: Int,
    val isPartiallyShipped: Boolean,
    val totalPv: BigDecimal,
    val trackingInfoViewModels: List<TrackingInfo>,
    val orderItems: List<OrderItem>
)
