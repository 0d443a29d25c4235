/*
 * Holds one tax address as seven string fields.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class TaxAddress(
    val address: String,
    val city: String,
    val region: String,
    val postalCode : String,
    val country: String,
    val jurisCode: String,
    val taxRegionId: String
) {
    /**
     * The no-argument form sets every field to an empty string.
     */
    constructor(): this("", "", "", "", "", "", "")
}
