package com.norralia.android.seneshop.network.responseBody

/**
 * Request payload holding one service ID, which defaults to SeneMobile when omitted.
 */
data class SeneMobilePassKeyBody(val serviceID: String = "SeneMobile")
