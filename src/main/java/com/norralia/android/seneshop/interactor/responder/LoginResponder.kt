package com.norralia.android.seneshop.interactor.responder

/**
 * Responder specific to interactor responsible for authenticating users id and pwd.
 */
interface LoginResponder {
    fun registerDevice()
    fun login()
    /**
     * Receives the id and password as plain strings, for the implementer to persist.
     */
    fun saveToPreference(id: String, pwd: String)
    fun isLoginRequired(isRequired: Boolean)
    fun goToRenewal()
    fun showErrorMessage(message: String)
    fun goToStore() // navigate to store feature
}
