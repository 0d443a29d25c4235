/*
 * Lists order-level promotions under a header row. Position 0 shows the cart's promotionLabel read
 * from SeneCart, and each later position shows one promotion's name. updateOrderPromotions swaps
 * in a new list and redraws every row. With no promotions the list shows nothing, not even the
 * header.
 */
package com.norralia.android.seneshop.shoppingBag.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.shoppingCart.OrderPromotion

class OrderPromotionsAdapter : RecyclerView.Adapter<OrderPromotionsAdapter.ViewHolder>() {

    private var promotions: MutableList<OrderPromotion> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_order_promotion, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            if(position == 0) {
                findViewById<TextView>(R.id.cell_order_promotion_text).text = SeneCart.shoppingCart.promotionLabel
            } else {
                // Rows are shifted by one for the header, so position 3 shows promotions[2].
                findViewById<TextView>(R.id.cell_order_promotion_text).text = promotions[position - 1].promotionName
            }
        }
    }

    override fun getItemCount(): Int {
        // For example, 2 promotions give 3 rows, while an empty list gives 0 so the header never
        // appears alone.
        if (promotions.size > 0) return promotions.size + 1
        return 0
    }

    /**
     * Replaces current promotions with the provided promotions.
     * One is added to the item count to accommodate the string stating promotions.
     */
    fun updateOrderPromotions(promotions: MutableList<OrderPromotion>) {
        // The caller's list object is stored directly, so later changes to it appear the next time
        // rows are bound.
        this.promotions = promotions
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
