/*
 * Carries a success flag, an optional error and any updated agreements.
 */
package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.database.Agreement

data class AcceptRenewalByDocumentsResponse(
    val success: Boolean,
    val error: String?,
    val updatedAgreements: List<Agreement>?
)
