/*
 * Shows the checkout cart in a RecyclerView, built from the shared SeneCart state. updateCart
 * copies the cart's products and promotions into a private list, and every adapter callback
 * indexes that list by position. getItemViewType picks PROMO_TYPE or PRODUCT_TYPE from each
 * entry's isPromo flag. onCreateViewHolder inflates the matching cell, and onBindViewHolder casts
 * the holder using the same flag. Because the list is a copy, items added to or removed from the
 * cart appear only after updateCart runs again.
 */
package com.norralia.android.seneshop.checkout

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.checkout.viewholder.CheckoutProductViewHolder
import com.norralia.android.seneshop.checkout.viewholder.CheckoutPromotionViewHolder
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct

class CheckoutProductsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    /**
     * Row order equals list order, so adapter positions map straight onto this list.
     */
    private val products: MutableList<ValidationCartProduct> = mutableListOf()

    companion object {
        // View type codes returned by getItemViewType and read back in onCreateViewHolder.
        const val PRODUCT_TYPE = 0
        const val PROMO_TYPE = 1
    }
    
    /**
     * Products come before promotions. Promotions with a quantity of zero or less are left out.
     */
    init {
        updateCart()
    }
    
    /**
     * Any viewType other than PRODUCT_TYPE gets the promotion cell.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == PRODUCT_TYPE) {
            CheckoutProductViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cell_checkout_product, parent, false)
            )
        } else {
            CheckoutPromotionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.cell_checkout_promo, parent, false)
            )
        }
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only while isPromo gives the same answer here as it did in
        // getItemViewType for this position.
        if(products[position].isPromo) {
            (holder as CheckoutPromotionViewHolder).bind(products[position], holder)
        } else {
            (holder as CheckoutProductViewHolder).bind(products[position])
        }
    }
    
    override fun getItemCount(): Int {
        return products.count()
    }
    
    override fun getItemViewType(position: Int): Int {
        return if(products[position].isPromo) {
            PROMO_TYPE
        } else {
            PRODUCT_TYPE
        }
    }
    
    /**
     * If the cart is not initialised, the list is kept as is and no refresh is sent. Otherwise the
     * list is rebuilt from the cart's products and promotions.
     */
    fun updateCart() {
        if(!SeneCart.isCartInit()) return
        products.clear()
        products.addAll(SeneCart.shoppingCart.products)
        // Example: with three products and promotions of quantity 2 and 0, the list has four rows,
        // and the one promotion sits at position 3.
        for(promotion: ValidationCartProduct in SeneCart.shoppingCart.promotions) if(promotion.quantity > 0) products.add(promotion)
        // The whole list is rebuilt, so every row is redrawn rather than just the changed ones.
        this.notifyDataSetChanged()
    }
}
