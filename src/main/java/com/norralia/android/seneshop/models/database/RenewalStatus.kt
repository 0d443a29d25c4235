/*
 * Mutable renewal state. The no-argument constructor gives tableId 0, needsToRenew false, and null
 * texts and agreements.
 */
package com.norralia.android.seneshop.models.database

data class RenewalStatus(
    var tableId: Int,

    var needsToRenew: Boolean,

    var renewalAgreementText: String?,

    var renewalMessageTitle: String?,

    var renewalMessageContent: String?,

    var agreements: List<Agreement>?
) {
    constructor() : this(0, false, null, null, null, null)
}
