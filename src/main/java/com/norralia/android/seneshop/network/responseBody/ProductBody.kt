/*
 * Request payload selecting products by category and subcategory ids, along with language, country
 * and app name.
 */
package com.norralia.android.seneshop.network.responseBody

import com.google.gson.annotations.SerializedName

/**
 * Gson writes each field under the capitalised key given in its SerializedName.
 */
data class ProductBody (
    @SerializedName("CatId")
    val categoryId: Int,
    @SerializedName("SubCatId")
    val subCategoryId: Int,
    @SerializedName("LangCode")
    val langCode: String,
    @SerializedName("CountryCode")
    val countryCode: String,
    @SerializedName("AppName")
    val appName: String
)
