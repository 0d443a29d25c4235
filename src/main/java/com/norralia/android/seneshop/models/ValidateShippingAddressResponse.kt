/*
 * Holds the result of a shipping address check: validity flags plus the original and suggested
 * addresses.
 */
package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

data class ValidateShippingAddressResponse(
    val isValid: Boolean,
    val isInvalidWithSuggestion: Boolean,
    val originalAddress: ShippingAddress,
    val suggestedAddress: ShippingAddress
)
