/*
 * Pairs a shop's active flag with an accompanying error message string.
 */
package com.norralia.android.seneshop.models

data class ShopStatus(val isActive:Boolean, val errorMessage:String) {
}
