package com.norralia.android.seneshop.interactor.responder

/**
 * Responder specific to interactor responsible for populating users cart with product data from server.
 */
interface FetchCartResponder {
    /**
     * This signals completion only; no cart data passes through it.
     */
    fun onCartFetched()
}
