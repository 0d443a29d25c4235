/*
 * Same language, country and app fields as the categories body, plus a last-change timestamp
 * passed as an unparsed string, all sent under capitalized Gson keys.
 */
package com.norralia.android.seneshop.network.responseBody

import com.google.gson.annotations.SerializedName

data class CachedProductsBody(
        @SerializedName("LangCode")
        val langCode: String,
        @SerializedName("CountryCode")
        val countryCode: String,
        @SerializedName("AppName")
        val appName: String,
        @SerializedName("LastChangeDateTimeUTC")
        val lastChangeDateTimeUTC: String
)
