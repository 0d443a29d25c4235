/*
 * Request payload for product categories, carrying only language code, country code and app name.
 */
package com.norralia.android.seneshop.network.responseBody

import com.google.gson.annotations.SerializedName

data class ProductCategoryBody(
    @SerializedName("LangCode")
    val langCode: String,
    @SerializedName("CountryCode")
    val countryCode: String,
    @SerializedName("AppName")
    val appName: String
)
