package com.norralia.android.seneshop.interactor.responder

/**
 * Responder specific to interactor responsible for sending device information.
 */
interface AnalyticsResponder {
    /**
     * This is the only callback here; no failure callback exists.
     */
    fun onDeviceInfoSent()
}
