/*
 * Describes one shipping choice, identified by shippingOptionId, with its flat rate and display
 * text.
 */
package com.norralia.android.seneshop.models

import java.math.BigDecimal

data class ShippingOption(val flatRate:Double,
                          val name:String,
                          val description:String,
                          val shippingOptionId:Int) {


    fun displayFlatRate():BigDecimal {
        // Rounds half up to two decimals, so 4.005 shows as 4.01 and 4.0 as 4.00.
        return flatRate.toBigDecimal().setScale(2,BigDecimal.ROUND_HALF_UP)
    }
}
