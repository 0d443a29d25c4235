/*
 * Holds one user's profile, contact, business and rank details as a value type. Every field is
 * read-only except the mailing address, which can be reassigned after construction.
 */
package com.norralia.android.seneshop.models

import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress

/**
 * As a data class, equality, hashing and copy cover every constructor field, including the mutable
 * mailingAddress. Only profileImage, currencyCode and seneSiteUrl may be null, and dates are kept
 * as unparsed strings.
 */
data class User(

    val id: String,
    val firstName: String,
    val lastName: String,
    val middleName: String,
    val gender: String,
    val emailAddress: String,
    val profileImage: String?,

    val currencyCode: String?,
    val birthDate: String,
    val phoneNumber: String,
    val mobilePhoneNumber: String,

    val businessName: String,
    val company: String,
    val seneSiteUrl: String?,
    val startDate: String,
    val taxId: String,
    val state: String,
    val country: String,

    val impersonationEmployeeId: Int,
    val canManageContent: Boolean,
    val canOverrideOrder: Boolean,
    val showSpecialEventsProducts: Boolean,

    val orderTypeId: Int,
    val rankName: String,
    val recognitionRankName: String,
    val emeritusRankName: String,
    val rankId: Int,
    val emeritusRankId: Int,
    val recognitionsRankId: Int,
    val nextRankId: Int,
    val nextRankName: String,

    var mailingAddress: ShippingAddress
)
