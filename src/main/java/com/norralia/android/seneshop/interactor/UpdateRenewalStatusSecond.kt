package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.database.RenewalStatus

/**
 * Same DAO update as updateRenewalStatusFirst; only the function name differs.
 */
suspend fun updateRenewalStatusSecond(renewalStatus: RenewalStatus) {
    CartInteractor.seneCart.database.renewalDao().update(renewalStatus)
}
