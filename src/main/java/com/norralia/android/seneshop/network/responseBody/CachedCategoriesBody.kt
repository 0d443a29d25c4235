/*
 * Request payload giving language, country and app name; Gson writes each field under the
 * capitalized key set in its @SerializedName.
 */
package com.norralia.android.seneshop.network.responseBody

import com.google.gson.annotations.SerializedName

data class CachedCategoriesBody(
        @SerializedName("LangCode")
        val langCode: String,
        @SerializedName("CountryCode")
        val countryCode: String,
        @SerializedName("AppName")
        val appName: String
)
