/*
 * Gson-mapped notification payload with a test flag, ready flags and timestamps for product and
 * category changes, and the affected countries.
 */
package com.norralia.android.seneshop.models.notification

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Payload(
    @SerializedName("isTestNotification")
    val isTestNotification: Boolean,

    @SerializedName("productChangesReady")
    val productChangesReady: Boolean,
    @SerializedName("categoryChangesReady")
    val categoryChangesReady: Boolean,
    @SerializedName("productChangesUTCDateTime")
    val productChangesUTCDateTime: Date,
    @SerializedName("categoryChangesUTCDateTime")
    val categoryChangesUTCDateTime: Date,

    val affectedCountries: List<String>
)
