/*
 * Bundles a device ID, push token and numeric device type with app name, country and source
 * strings, plus a pass key.
 */
package com.norralia.android.seneshop.network.responseBody

data class DeviceRegistrationBody(
        val passKey: String,
        val deviceID: String,
        val pushToken: String,
        val deviceTypeID: Int,
        val appName: String,
        val userCountry: String,
        val appSourceInfo: String
)
