/*
 * Carries a registration result: a success flag plus a message.
 */
package com.norralia.android.seneshop.models

data class DeviceRegistrationResponse(val success: Boolean, val message: String)
