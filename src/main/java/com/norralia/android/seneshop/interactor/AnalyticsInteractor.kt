/*
 * Refreshes the user and device info held by SeneCart, sends the pass key and device info to the
 * analytics API, and then notifies the responder. If the send throws, the responder isn't called
 * and the exception goes on to the caller of sendAnalytics.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.responder.AnalyticsResponder
import com.norralia.android.seneshop.network.AnalyticsClient
import com.norralia.android.seneshop.network.responseBody.DeviceInfoBody

class AnalyticsInteractor(private val responder: AnalyticsResponder) {

    suspend fun sendAnalytics() {
        SeneCart.createUserInfo()
        SeneCart.updateDeviceInfo(true)
        val api = AnalyticsClient.analyticsApi
        val body = DeviceInfoBody(SeneCart.passKey, SeneCart.deviceInfo)
        api.sendDeviceInfo(body)
        responder.onDeviceInfoSent()
    }
}
