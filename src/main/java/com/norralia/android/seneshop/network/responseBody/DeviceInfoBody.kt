/*
 * Pairs a pass key with a DeviceInfo model for sending device details.
 */
package com.norralia.android.seneshop.network.responseBody

import com.norralia.android.seneshop.models.DeviceInfo

data class DeviceInfoBody(
        val passKey: String,
        val deviceInfo: DeviceInfo
)
