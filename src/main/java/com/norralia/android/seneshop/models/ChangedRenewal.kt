/*
 * Pairs a renewal status with the agreements updated alongside that status.
 */
package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.database.Agreement
import com.norralia.android.seneshop.models.database.RenewalStatus

data class ChangedRenewal(
    val renewalStatus: RenewalStatus,
    val updatedAgreements: List<Agreement>
)
