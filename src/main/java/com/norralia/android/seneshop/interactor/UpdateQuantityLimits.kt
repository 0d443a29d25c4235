/*
 * Copies each product's quantity limit from the validated cart onto the matching locally stored
 * product, which is looked up by item number.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct

internal suspend fun updateQuantityLimits(cartProducts: List<ValidationCartProduct>) {
    cartProducts.forEach {
        // Skips a cart product that is not stored locally
        val dbProduct = SeneCart.database.productDao().getProductByItemNumber(it.itemNumber) ?: return@forEach
        // Writes only when the limits differ, so an unchanged product gets no database update.
        if (dbProduct.quantityLimit != it.quantityLimit) {
            dbProduct.quantityLimit = it.quantityLimit
            SeneCart.database.productDao().update(dbProduct)
        }
    }
}
