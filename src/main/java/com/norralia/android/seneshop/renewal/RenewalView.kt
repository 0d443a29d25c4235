/*
 * Declares the screen operations the renewal presenter calls: error messages, switching between
 * the input flow and the agreement flow, input mode, texts and navigation.
 */
package com.norralia.android.seneshop.renewal

import com.norralia.android.seneshop.models.database.Agreement

interface RenewalView {
    fun showNetworkErrorMessage(error: Throwable)
    fun showInvalidSsnErrorMessage()
    fun showMissingDistIdErrorMessage()
    fun showMissingSsnErrorMessage()
    fun showRenewalErrorMessage(error: String)
    fun showNewAgreementFlow()
    fun showOldRenewalFlow()
    fun setDistIdMode()
    fun setSsnMode()
    fun setAgreementTitle(title: String)
    fun setAgreementText(text: String)
    /**
     * Called again after each verification, so the list shows the current selection flags.
     */
    fun setAgreements(agreements: List<Agreement>)
    fun goToLoginActivity()
    fun goToMainActivity()
    fun returnToPage()
}
