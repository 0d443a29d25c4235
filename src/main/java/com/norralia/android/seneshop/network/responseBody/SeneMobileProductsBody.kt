/*
 * Request payload carrying a pass key together with country and language codes.
 */
package com.norralia.android.seneshop.network.responseBody

data class SeneMobileProductsBody (val passKey: String,
                                   val countryCode: String,
                                   val languageCode: String)
