/*
 * Persists a changed RenewalStatus through the renewal DAO of the cart's shared database.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.models.database.RenewalStatus

/**
 * Writes through renewalDao().update.
 */
suspend fun updateRenewalStatus(renewalStatus: RenewalStatus) {
    CartInteractor.seneCart.database.renewalDao().update(renewalStatus)
}
