package com.norralia.android.seneshop.interactor.responder

/**
 * Responder informing that the user session has been created.
 */
interface UserSessionResponder {
    /**
     * UserSessionInteractor calls this from the IO dispatcher, not the main thread.
     */
    fun onSessionCreated()
}
