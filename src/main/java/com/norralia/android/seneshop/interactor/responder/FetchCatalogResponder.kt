package com.norralia.android.seneshop.interactor.responder

/**
 * Responder specific to interactor responsible for retrieving SeneShop's catalog.
 */
interface FetchCatalogResponder {
    /**
     * This signals completion only; the catalog itself is not passed here.
     */
    fun onCatalogRetrieved()
}
