package com.norralia.android.seneshop.interactor.responder

/**
 * Responder specific to interactor responsible for saving users current available notifications.
 */
interface NotificationsResponder {
    /**
     * This signals completion only; no notifications pass through this callback.
     */
    fun onNotificationsRetrieved()
}
