/*
 * Names the service a pass key is requested for, defaulting to "SeneMobile".
 */
package com.norralia.android.seneshop.network.responseBody

data class PassKeyBody(
        val serviceID: String = "SeneMobile"
)
