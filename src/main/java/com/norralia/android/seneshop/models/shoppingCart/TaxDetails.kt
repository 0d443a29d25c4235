/*
 * Data holder for a cart's tax result: five Double totals, an optional date, an address and a list
 * of TaxLine entries.
 */
package com.norralia.android.seneshop.models.shoppingCart

data class TaxDetails(
    val totalTax: Double,
    val totalTaxable: Double,
    val totalDiscounts: Double,
    val totalExemptions: Double,
    val totalTaxCalculated: Double,
    val taxDate: String?,
    val taxAddress: TaxAddress,
    val taxLines: MutableList<TaxLine>) {

    /**
     * The no-argument form starts with zero totals, a null date, a default TaxAddress and an empty
     * list that lines can be added to later.
     */
    constructor() : this(0.0, 0.0, 0.0, 0.0, 0.0, null, TaxAddress(), mutableListOf<TaxLine>())
}
