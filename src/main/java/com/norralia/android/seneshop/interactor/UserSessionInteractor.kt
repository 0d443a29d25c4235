/*
 * Loads the current user, then the distributor, on the IO dispatcher and stores both in the shared
 * SeneCart state. The responder is told only after all of these SeneCart fields are assigned, so
 * it can read them right away. Its callback runs on an IO thread.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.responder.UserSessionResponder
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.api.SeneApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UserSessionInteractor(private val responder: UserSessionResponder) {
    private val seneApi = SeneClient.seneApi
    /**
     * Read once when the interactor is built, so later reassignments of SeneCart.distId are not
     * seen by this instance.
     */
    private val distId = SeneCart.distId

    suspend fun createUserSession() = withContext(Dispatchers.IO)  {
        seneApi.getUser(distId).let{ user ->
            user.mailingAddress.name = "${user.firstName} ${user.lastName}"
            SeneCart.user = user
            SeneCart.selectedAddress = user.mailingAddress
            seneApi.getDistributor().let { distributor ->
                SeneCart.distributor = distributor
                SeneCart.currentCountry = distributor.countryCode
                responder.onSessionCreated()
            }
        }
    }
}
