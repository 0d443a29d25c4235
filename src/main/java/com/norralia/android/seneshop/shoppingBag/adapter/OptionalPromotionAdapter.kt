/*
 * Shows optional promotions as rows with a name and a selector image, and marks as selected the
 * row whose itemNumber equals promoId. Tapping a row makes it the selection, passes that promotion
 * to selectedItemListner and redraws every row so the earlier selection is cleared.
 */
package com.norralia.android.seneshop.shoppingBag.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.shoppingCart.OptionalPromotion

class OptionalPromotionAdapter(
    private val optionalPromotions: List<OptionalPromotion>,
    var promoId: String,
    var selectedItemListner: (OptionalPromotion) -> Unit
)
    :RecyclerView.Adapter<OptionalPromotionAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val optPromo = LayoutInflater.from(parent.context).inflate(R.layout.cell_promo_selection, parent, false)
        return ViewHolder(optPromo)
    }

    override fun getItemCount(): Int = optionalPromotions.size


    override fun onBindViewHolder(holder: ViewHolder,position: Int) {
        holder.itemView.apply {
            val op = optionalPromotions[position]

            findViewById<TextView>(R.id.cell_promo_selection_name).text = op.name
            // Selection comes only from promoId, so a recycled row always shows the right state
            // when it is bound again.
            findViewById<ImageView>(R.id.cell_promo_selection_selector).isSelected =op.itemNumber == promoId


            this.setOnClickListener {
                promoId = op.itemNumber
                selectedItemListner(optionalPromotions[position])
                // A full refresh is needed because the row that was selected before, which may be
                // anywhere in the list, must lose its highlight.
                notifyDataSetChanged()
            }

        }
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
