package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.responder.RenewalResponder
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.api.SeneApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @class RenewalInteractor
 *
 * @description Performs the validation and renewal of the current user. Interfaces with Responder
 * to communicate state of request.
 */
class RenewalInteractor(
        private val responder: RenewalResponder
) {
    private val seneApi: SeneApi = SeneClient.seneApi
    /**
     * The id is read once when this object is built, so a later change to SeneCart.distId is not
     * seen.
     */
    private val distId: String = SeneCart.distId

    /**
     * @method renewUser
     * @description Input is used to verify user before sending renewal.
     * 1st check for valid key before sending. Check Country as AU uses distID for
     * renewals.
     *
     * @param input Key user has entered to renew profile at check out.
     */
    suspend fun renewUser(
            input: String
    ) {
        val isSuccess = withContext(Dispatchers.IO) {

            // For AU, the input must exactly match distId and no network validation is done. Other
            // countries must pass validateSocial first.
            if(SeneCart.currentCountry == "AU") {
                if(input != distId) return@withContext false
            }
            else {
                if(!seneApi.validateSocial(distId, input)) return@withContext false
            }
            // The result of acceptRenewal becomes isSuccess.
            seneApi.acceptRenewal(distId, input)
        }

        if(isSuccess) {
            responder.onRenewalSuccess()
        }
        else {
            responder.onRenewalFailure()
        }
    }
}
