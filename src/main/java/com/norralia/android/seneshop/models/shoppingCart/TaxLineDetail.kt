/*
 * Read-only record of one tax share inside a TaxLine: codes, names, location, rate, tax and
 * taxable amount, fixed after construction.
 */
package com.norralia.android.seneshop.models.shoppingCart

class TaxLineDetail(
    jurisCode: String, jurisName: String, jurisType: String,
    country: String, region: String, rate: Double, tax: Double, taxable: Double,
    taxName: String
) {
    val jurisCode: String
    val jurisName: String
    val jurisType: String
    val country: String
    val region: String
    val rate: Double
    val tax: Double
    val taxable: Double
    val taxName: String

    /**
     * Each val is assigned exactly once here; a val left unassigned would not compile.
     */
    init {
        this.jurisCode = jurisCode
        this.jurisName = jurisName
        this.jurisType = jurisType
        this.country = country
        this.region = region
        this.rate = rate
        this.tax = tax
        this.taxable = taxable
        this.taxName = taxName
    }
}
