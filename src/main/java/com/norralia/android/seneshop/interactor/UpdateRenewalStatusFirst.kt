package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.database.RenewalStatus

/**
 * Writes through renewalDao().update, the same call as updateRenewalStatusSecond makes.
 */
suspend fun updateRenewalStatusFirst(renewalStatus: RenewalStatus) {
    CartInteractor.seneCart.database.renewalDao().update(renewalStatus)
}
