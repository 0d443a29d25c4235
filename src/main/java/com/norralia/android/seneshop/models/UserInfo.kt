/*
 * Groups a user id with country, language and coordinates, with latitude and longitude stored as
 * strings.
 */
package com.norralia.android.seneshop.models

data class UserInfo(
    val userId: String,
    val country: String,
    val language: String,
    val latitude: String,
    val longitude: String
)
