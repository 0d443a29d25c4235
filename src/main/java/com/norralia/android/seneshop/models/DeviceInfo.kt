/*
 * Describes one device and the app running on it; lastActive, activeDuration and userInfo stay
 * mutable for later updates.
 */
package com.norralia.android.seneshop.models

/**
 * Device information.
 */
data class DeviceInfo(
    val deviceId: String,
    val deviceType: Int,
    val osVersion: String,
    var lastActive: String,

    val appName: String,    // "seneshop"
    val appVersion: String,
    var activeDuration: String,
    var userInfo : UserInfo?
    ) {

    /**
     * Starts with empty activity fields, appName "seneshop" and no user.
     */
    constructor(
        deviceId: String,
        deviceType: Int,
        osVersion: String,
        appVersion: String
    ) : this(deviceId, deviceType, osVersion, "", "seneshop", appVersion, "", null)

}
