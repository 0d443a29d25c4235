package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.database.RenewalStatus

/**
 * Fetches renewal status from local database if available
 */
suspend fun fetchRenewalStatus(): RenewalStatus? {
    // The count is checked first, so an empty table returns null instead of a row.
    return if (CartInteractor.seneCart.database.renewalDao()
            .getRenewalStatusCount() > 0
    ) CartInteractor.seneCart.database.renewalDao()
        .getRenewalStatus()
    else null
}
