/*
 * Drives the renewal screen. On creation it reads the stored renewal status and agreements on the
 * IO dispatcher, then picks which flow the view shows. With no stored agreements it shows the old
 * flow and asks for a dist ID in AU or a four-character SSN elsewhere, then hands valid input to
 * the interactor. With agreements it shows the new flow, where taps and checkboxes mark agreements
 * selected. Once every agreement is selected, their ids go into SeneCart.validatedIds and the main
 * screen opens.
 */
package com.norralia.android.seneshop.renewal

import android.util.Log
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.RenewalInteractor
import com.norralia.android.seneshop.interactor.responder.RenewalResponder
import com.norralia.android.seneshop.models.database.Agreement
import com.norralia.android.seneshop.models.database.RenewalStatus
import com.norralia.android.seneshop.network.SeneClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RenewalPresenter(private val view: RenewalView) : RenewalResponder {

    private val TAG = RenewalPresenter::class.java.simpleName

    private val interactor: RenewalInteractor
    /**
     * Stays null when the table has no rows; while null, the selection handlers ignore input.
     */
    private var renewalStatus: RenewalStatus? = null
    private var agreements: List<Agreement> = arrayListOf()

    init {
        GlobalScope.launch(Dispatchers.Main) {
            // Both reads finish, in order, before any view call. The old flow is set up first, so
            // with no status the screen keeps it with empty text.
            renewalStatus = withContext(Dispatchers.IO) {
                // The count check means an empty table yields null rather than reading a missing
                // row.
                if (SeneCart.database.renewalDao().getRenewalStatusCount() > 0)
                    SeneCart.database.renewalDao().getRenewalStatus()
                else null
            }

            agreements = withContext(Dispatchers.IO) {
                SeneCart.database.agreementDao().getAgreements()
            }

            view.showOldRenewalFlow()
            view.setAgreementText(renewalStatus?.renewalAgreementText ?: "")

            renewalStatus?.let {
                if (agreements.isEmpty()) {
                    view.showOldRenewalFlow()
                    view.setAgreementText(it.renewalAgreementText ?: "")
                    if (SeneCart.currentCountry == "AU") {
                        view.setDistIdMode()
                    } else {
                        view.setSsnMode()
                    }
                } else {
                    view.showNewAgreementFlow()
                    view.setAgreementTitle(it.renewalMessageTitle ?: "")
                    view.setAgreementText(it.renewalMessageContent ?: "")
                    view.setAgreements(agreements)
                }
            }
        }

        interactor = RenewalInteractor(this)
    }

    override fun onRenewalSuccess() {
        view.goToMainActivity()
    }

    override fun onRenewalFailure() {
        view.showInvalidSsnErrorMessage()
    }

    /**
     * The responder callbacks open the main screen on success or show the invalid-SSN message on
     * failure.
     */
    fun validateInput(input: String) {
        if (SeneCart.currentCountry == "AU") {
            if (input.isEmpty()) {
                view.showMissingDistIdErrorMessage()
                return
            }
        } else {
            // Outside AU the input must be exactly four characters: "1234" passes, while "123" or
            // "12345" shows the missing-SSN message.
            if (input.isEmpty() || input.length != 4) {
                view.showMissingSsnErrorMessage()
                return
            }
        }

        // Any exception from renewUser is logged and shown as a network error instead of escaping
        // the coroutine.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                interactor.renewUser(input)
            } catch (e: Exception) {
                Log.e(TAG, "[renewUser] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
            }
        }
    }

    fun onLogout() {
        // Navigation to login happens only after the database clear returns, on this same thread.
        Thread(Runnable {
            SeneCart.database.clearDatabase()
            view.goToLoginActivity()
        }).start()
    }

    /**
     * position indexes agreements directly, so it must lie within the list's bounds.
     */
    fun onButtonSelected(position: Int) {
        if (renewalStatus != null && agreements.isNotEmpty()) {
            agreements[position].isSelected = true
            returnToRenewalPageAndVerify()
        }
    }

    /**
     * Only records the flag; nothing is verified until returnToRenewalPageAndVerify runs.
     */
    fun onCheckboxUpdated(isSelected: Boolean, position: Int) {
        if (renewalStatus != null && agreements.isNotEmpty()) {
            agreements[position].isSelected = isSelected
        }
    }

    fun returnToRenewalPageAndVerify() {
        view.returnToPage()
        view.setAgreements(agreements)

        // For example, three agreements with one unchecked leave this false, so the list is only
        // redisplayed; an empty list counts as all selected.
        var allSelected = true
        for (agreement in agreements) {
            if (!agreement.isSelected) {
                allSelected = false
            }
        }

        if (allSelected) {
            val validateIds = Array(agreements.size) { agreements[it].id }
            // The ids replace any earlier contents, in list order.
            SeneCart.validatedIds.clear()
            SeneCart.validatedIds.addAll(validateIds)
            view.goToMainActivity()
        }
    }

    private fun validateAgreementDocs(validatedIds: Array<Int>) {
        GlobalScope.launch(Dispatchers.Main) {
            val response = withContext(Dispatchers.IO) {
                SeneClient.seneApi.acceptRenewalByDocs(SeneCart.distId, validatedIds)
            }

            if (response.success) {
                view.goToMainActivity()
            } else {
                agreements = withContext(Dispatchers.IO) {
                    SeneCart.database.agreementDao().getAgreements()
                }

                view.setAgreements(agreements)
            }
        }
    }
}
