package com.norralia.android.seneshop.interactor.responder

/**
 * Responder specific to interactor responsible for looking up renewal amount of distributors account.
 */
interface RenewalResponder {
    /**
     * Neither outcome callback carries the renewal amount or a failure reason.
     */
    fun onRenewalSuccess()
    fun onRenewalFailure()
}
