/*
 * Holds a success flag together with the returned pass key string.
 */
package com.norralia.android.seneshop.models

data class SeneMobilePassKeyResponse(
    val success:Boolean,
    val passKey:String
)
