/*
 * Gson-mapped notification message whose notification and payload parts may each be missing or
 * null.
 */
package com.norralia.android.seneshop.models.notification

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("notification")
    val notification: Notification?,
    @SerializedName("payload")
    val payload: Payload?
)
