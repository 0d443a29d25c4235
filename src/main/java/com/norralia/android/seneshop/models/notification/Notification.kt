/*
 * Models a notification's title and body, both nullable and mapped by explicit Gson names.
 */
package com.norralia.android.seneshop.models.notification

import com.google.gson.annotations.SerializedName

data class Notification(
    @SerializedName("title")
    val title: String?,
    @SerializedName("body")
    val body: String?
)
