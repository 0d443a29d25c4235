/*
 * Fills one checkout product cell from a ValidationCartProduct. bind looks up every view by id on
 * each call and writes to all five, so a recycled row keeps none of its old text or image.
 */
package com.norralia.android.seneshop.checkout.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util

class CheckoutProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    
    fun bind(product: ValidationCartProduct) {
        itemView.findViewById<TextView>(R.id.cell_checkout_product_txtProductName).text = product.productName
        // Example: the text is the currency symbol, the formatted unit price, a space, and the
        // localised word for each.
        itemView.findViewById<TextView>(R.id.cell_checkout_product_txtProductUnitPrice).text = LocalizationUtil.currencySymbol + Util.formatBigDecimal(product.unitPrice) + " " + itemView.context.getString(R.string.each)
        // The Qty prefix is fixed text, not a string resource.
        itemView.findViewById<TextView>(R.id.cell_checkout_product_txtQuantityAmount).text = "Qty: " + product.quantity
        itemView.findViewById<TextView>(R.id.cell_checkout_product_txtProductTotal).text = LocalizationUtil.currencySymbol + Util.formatBigDecimal(product.totalPrice)
        // Coil shows the not-available placeholder until the URL loads.
        itemView.findViewById<ImageView>(R.id.cell_checkout_product_imgViewProductImage).load(product.imageUrl) {
            placeholder(R.drawable.image_not_available)
        }
    }
}
