package com.norralia.android.seneshop.network.responseBody

/**
 * Request payload whose only field, AppName, defaults to SeneShop when omitted.
 */
data class ShopStatusBody(val AppName: String = "SeneShop")
