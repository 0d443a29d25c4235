/*
 * Holds one distributor's profile: identity, contact details, languages, discount level and
 * current and next rank; equality and copying come from the data class.
 */
package com.norralia.android.seneshop.models

/**
 * Only seneSiteUrl may be null; every other field must be supplied.
 */
data class Distributor(
        val distId: Int,
        val countryCode: String,
        val distributorImageUrl : String,
        val birthDate: String,
        val firstName: String,
        val lastName: String,
        val middleName: String,
        val gender: String,
        val languages: List<String>,
        val discountLevel: Double,
        val phoneNumber: String,
        val rankId: Int,
        val nextRankName: String,
        val seneSiteUrl: String?,
        val taxId: String,
        val mobilePhoneNumber: String,
        val emailAddress: String,
        val nextRankId: Int,
        val startDate: String
)
