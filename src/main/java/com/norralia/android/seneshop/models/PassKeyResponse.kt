/*
 * Wraps one passKey string in a data class with value-based equality.
 */
package com.norralia.android.seneshop.models

data class PassKeyResponse(
    val passKey: String
)
