/*
 * Shows the shopping bag as one list in which all products come first and all promotion entries
 * follow them. getItemViewType picks the row kind from the position alone, onCreateViewHolder
 * inflates the matching cell and passes it its callbacks, and onBindViewHolder maps the position
 * back into the right list. updateProductList replaces both lists, then redraws either every row
 * or only the rows of one promotionId. Item count, view type and bind indexing all depend on both
 * lists, so the two must always be replaced together.
 */
package com.norralia.android.seneshop.shoppingBag.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.shoppingBag.viewholder.ShoppingBagProductViewHolder
import com.norralia.android.seneshop.shoppingBag.viewholder.ShoppingBagPromotionViewHolder
import com.norralia.android.seneshop.views.RedeemRewardDialog

class ShoppingBagProductsAdapter(
        private val updateCartCallback: UpdateCartCallback,
        private val promoSelectedCallback: RedeemRewardDialog.PromoSelectedCallback,
        private val quantityDialogCallback: ShoppingBagProductViewHolder.QuantityDialogCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Products fill positions 0 until products.size, and promotion entries fill the positions
     * right after them.
     */
    private var products :MutableList<ValidationCartProduct> = mutableListOf()
    private var promos :MutableList<ValidationCartProduct> = mutableListOf()

    //Indicate position item type
    companion object {
        const val PRODUCT_TYPE = 0
        const val PROMO_TYPE = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == PRODUCT_TYPE) {
            ShoppingBagProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_shopping_bag_product, parent, false), updateCartCallback, quantityDialogCallback)
        } else {
            ShoppingBagPromotionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cell_shopping_bag_promotion, parent, false), promoSelectedCallback, updateCartCallback)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Promotion positions are offset by the product count, so with 3 products position 4 binds
        // promos[1].
        if(getItemViewType(position) == PROMO_TYPE) {
            (holder as ShoppingBagPromotionViewHolder).bind(promos[position - products.size ], holder, promos[position - products.size ].itemNumber)
        } else {
            (holder as ShoppingBagProductViewHolder).bind(products[position])
        }
    }

    override fun getItemCount(): Int {
        return products.size + promos.size
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // If the product list is empty, every row is a promotion row.
            position >= products.size -> PROMO_TYPE
            else -> PRODUCT_TYPE
        }
    }

    /**
     * Replaces current products and promotions with the provided lists.
     * Refreshes everything when promoId is -1, otherwise only the promotion rows matching promoId.
     */
    fun updateProductList(products: MutableList<ValidationCartProduct>, promos: MutableList<ValidationCartProduct>, promoId:Int) {
        this.products = products
        this.promos = promos
        // A promoId of -1 requests a full redraw. Any other value redraws only the promotion rows
        // whose promotionId matches; for example, with 2 products a match at promos index 1
        // refreshes position 3. Both lists are replaced even on a partial update, so visible rows
        // that are not notified keep their old content until they are bound again.
        if(promoId == -1) notifyDataSetChanged() else {
            promos.forEachIndexed { index, promo ->
                if(promoId == promo.promotionId) notifyItemChanged(index+products.size)
            }
        }
    }

    /**
     * Interface needed for updating the shopping cart display,
     * passed into the view holders.
     */
    interface UpdateCartCallback: LoadingView {

        /**
         * Is called when the shopping cart is updated.
         */
        fun cartUpdated()
    }
}
