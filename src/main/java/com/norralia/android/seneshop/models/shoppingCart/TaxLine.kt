/*
 * Read-only record of one line's tax figures, as held in a TaxDetails list. The constructor takes
 * plain parameters and the init block copies each into a val, so values stay fixed after
 * construction. The taxDetails list holds the TaxLineDetail breakdown.
 */
package com.norralia.android.seneshop.models.shoppingCart

class TaxLine(
    taxability: Boolean,
    discount: Double,
    exemption: Double,
    rate: Double,
    tax: Double,
    taxable: Double,
    taxCalculated: Double,
    boundaryLevel: String,
    itemNumber: String,
    taxCode: String,
    taxDetails: List<TaxLineDetail>
) {
    val taxability: Boolean
    val discount: Double
    val exemption: Double
    val rate: Double
    val tax: Double
    val taxable: Double
    val taxCalculated: Double
    val boundaryLevel: String
    val itemNumber: String
    val taxCode: String
    val taxDetails: List<TaxLineDetail>

    /**
     * All eleven vals have no initializer, so Kotlin requires each to be assigned here; leaving
     * any out fails to compile.
     */
    init {
        this.taxability = taxability
        this.discount = discount
        this.exemption = exemption
        this.rate = rate
        this.tax = tax
        this.taxable = taxable
        this.taxCalculated = taxCalculated
        this.boundaryLevel = boundaryLevel
        this.itemNumber = itemNumber
        this.taxCode = taxCode
        this.taxDetails = taxDetails
    }
}
