/*
 * Fills one checkout promotion cell. The row's price, quantity and image come from the
 * ValidationCartProduct entry. The name comes from the shared SeneCart's optional promotions for
 * that promotionId, matched by item number. bind writes through the holder it is given, while the
 * "each" text uses its own itemView context. The adapter passes the holder itself, so both point
 * to the same row.
 */
package com.norralia.android.seneshop.checkout.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.shoppingCart.OptionalPromotion
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util

class CheckoutPromotionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    
    fun bind(promotion: ValidationCartProduct, holder: RecyclerView.ViewHolder) {
        // Reads the cart at bind time, so the name reflects the cart's current optional
        // promotions, not those present when the list was built.
        val optionalPromotions: List<OptionalPromotion> = SeneCart.shoppingCart.getOptionalPromotions(promotion.promotionId)
        holder.itemView.findViewById<TextView>(R.id.cell_checkout_promotion_promoName).text = ""
        if(optionalPromotions.isNotEmpty()) {
            for(promo: OptionalPromotion in optionalPromotions) {
                // If several entries share the item number, the last one wins. With no match, the
                // name view stays blank rather than keep a recycled row's name.
                if(promo.itemNumber == promotion.itemNumber) holder.itemView.findViewById<TextView>(R.id.cell_checkout_promotion_promoName).text = promo.name
            }
        }
        
        // Uses the same format as the product cell.
        holder.itemView.findViewById<TextView>(R.id.cell_checkout_promotion_promoUnitPrice).text = LocalizationUtil.currencySymbol + Util.formatBigDecimal(promotion.unitPrice) + " " + itemView.context.getString(R.string.each)
        holder.itemView.findViewById<TextView>(R.id.cell_checkout_promotion_promoQuantityAmount).text = "Qty: " + promotion.quantity
        // The total is taken from the entry as given, not worked out from unit price times
        // quantity.
        holder.itemView.findViewById<TextView>(R.id.cell_checkout_promotion_promoTotal).text = LocalizationUtil.currencySymbol + Util.formatBigDecimal(promotion.totalPrice)
        
        // With an empty URL no load happens, and the row shows the not-available picture.
        if(promotion.imageUrl.isNotEmpty()) {
            holder.itemView.findViewById<ImageView>(R.id.cell_checkout_promotion_promoImage).load(promotion.imageUrl) {
                placeholder(R.drawable.image_not_available)
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.cell_checkout_promotion_promoImage).setImageResource(R.drawable.image_not_available)
        }
    }
    
}
