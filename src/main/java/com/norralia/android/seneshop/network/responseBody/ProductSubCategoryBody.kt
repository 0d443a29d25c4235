/*
 * Request payload for the subcategories of one category, with the same language, country and app
 * fields.
 */
package com.norralia.android.seneshop.network.responseBody

import com.google.gson.annotations.SerializedName

data class ProductSubCategoryBody(
    @SerializedName("CatId")
    val categoryId: Int,
    @SerializedName("LangCode")
    val langCode: String,
    @SerializedName("CountryCode")
    val countryCode: String,
    @SerializedName("AppName")
    val appName: String
)
