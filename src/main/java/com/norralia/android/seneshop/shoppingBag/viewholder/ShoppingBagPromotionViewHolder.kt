/*
 * Binds one promotion row in the shopping bag list and turns its toggle into cart updates. bind
 * stores the promotion and fills the title, description, quantity and image from it and from the
 * shared cart's optional promotions for its promotionId. It then sets the toggle without
 * triggering the listener and wires the change link and the toggle listener. Switching the toggle
 * on opens the reward dialog when options exist, or revalidates the cart otherwise; switching it
 * off asks for confirmation first. updateShoppingCart writes quantity 1 or 0 into the promotion,
 * validates the shared cart and reports back through updateCartCallback.
 */
package com.norralia.android.seneshop.shoppingBag.viewholder

import android.util.Log
import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.shoppingBag.adapter.ShoppingBagProductsAdapter
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import com.norralia.android.seneshop.views.RedeemRewardDialog

import kotlinx.android.synthetic.main.cell_shopping_bag_promotion.view.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ShoppingBagPromotionViewHolder(private val view: View,
                                      private val promoSelectedCallback: RedeemRewardDialog.PromoSelectedCallback,
                                      private val updateCartCallback: ShoppingBagProductsAdapter.UpdateCartCallback)
    : RecyclerView.ViewHolder(view), CompoundButton.OnCheckedChangeListener, RedeemRewardDialog.RemindLaterCallback {

    /**
     * Assigned first in bind. The listeners that read it are attached only later in bind, so they
     * always see a promotion.
     */
    private lateinit var promotion: ValidationCartProduct

    private val TAG = ShoppingBagPromotionViewHolder::class.java.simpleName

    fun bind(promotion: ValidationCartProduct, holder: RecyclerView.ViewHolder, itemNumber: String) {

        this.promotion = promotion

        // set promotion title by item number
        val optionalPromotions = SeneCart.shoppingCart.getOptionalPromotions(promotion.promotionId)
        // Titles the row with the name of the optional promotion whose itemNumber matches this
        // promotion. If several match, the last one wins.
        if (optionalPromotions.isNotEmpty()) {
            for (optionalPromotion in optionalPromotions) {
                if (optionalPromotion.itemNumber == promotion.itemNumber) {
                    holder.itemView.cell_shopping_bag_promotion_promoTitle.text = optionalPromotion.name
                }
            }
        }

        // promotion description
        holder.itemView.cell_shopping_bag_promotion_promoDescription.text =
            "#${promotion.itemNumber} | " +
                    "${LocalizationUtil.currencySymbol}${Util.formatBigDecimal(promotion.unitPrice)} | " +
                    "PV ${Util.formatBigDecimal(promotion.totalPv)}"

        // promotional toggle
        toggleWithoutNotifying(promotion.quantity > 0)

        // wire promotional quantity (quantity can only be 1)
        holder.itemView.cell_shopping_bag_promotion_promoQuantity.text = "Qty ${promotion.quantity}"

        // load promo product image
        if (promotion.imageUrl.isNotEmpty()) {
            // Loads only when a URL is present. The placeholder shows while the image loads or if
            // it fails.
            holder.itemView.cell_shopping_bag_promotion_promoImage.load(promotion.imageUrl) {
                placeholder(R.drawable.image_not_available)
            }
        }

        // show the selected optional promotion, if any
        if (optionalPromotions.isNotEmpty()) {
            for (optionalPromotion in optionalPromotions) {
                // A selected optional promotion overrides the title chosen above by item number.
                // The other fields are written again with the same promotion values.
                if (optionalPromotion.selected) {
                    holder.itemView.cell_shopping_bag_promotion_promoTitle.text = optionalPromotion.name

                    // promotion description
                    holder.itemView.cell_shopping_bag_promotion_promoDescription.text =
                        "#${promotion.itemNumber} | " +
                                "${LocalizationUtil.currencySymbol}${Util.formatBigDecimal(promotion.unitPrice)} | " +
                                "PV ${Util.formatBigDecimal(promotion.totalPv)}"

                    // promotional toggle
                    toggleWithoutNotifying(promotion.quantity > 0)

                    // wire promotional quantity (quantity can only be 1)
                    holder.itemView.cell_shopping_bag_promotion_promoQuantity.text = "Qty ${promotion.quantity}"

                    // load promo product image
                    if (promotion.imageUrl.isNotEmpty()) {
                        holder.itemView.cell_shopping_bag_promotion_promoImage.load(promotion.imageUrl) {
                            placeholder(R.drawable.image_not_available)
                        }
                    }
                }
            }
        }

        // wire promotion change ("change" link will launch dialog, if nothing to change dialog should not display)
        if (optionalPromotions.isNotEmpty()) {

            // Options exist, so the link stays visible and opens the dialog when tapped.
            itemView.cell_shopping_bag_promotion_promoChange.visibility = View.VISIBLE
            itemView.cell_shopping_bag_promotion_promoChange.setOnClickListener {

                val context = itemView.context

                // The list is fetched again from the cart at click time, not reused from bind.
                // This holder is passed as the remind-later callback so remindMe can roll back the
                // toggle.
                RedeemRewardDialog(context, SeneCart.shoppingCart.getOptionalPromotions(promotion.promotionId),
                    itemNumber, promotion.promotionId, promoSelectedCallback, this).show()
            }

        } else {
            // INVISIBLE rather than GONE, so the row keeps its layout space.
            itemView.cell_shopping_bag_promotion_promoChange.visibility = View.INVISIBLE
        }

        // wire up promotional toggle
        itemView.cell_shopping_bag_promotion_promoToggle.setOnCheckedChangeListener (this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

        val shoppingCart = SeneCart.shoppingCart
        val optionalPromotions = shoppingCart.getOptionalPromotions(promotion.promotionId)

        if (isChecked) {
            if (optionalPromotions.isNotEmpty()) {

                // Fires the change link's click handler, which opens the dialog. The cart is not
                // updated here; the choice returns through promoSelectedCallback, or remindMe
                // undoes it.
                itemView.cell_shopping_bag_promotion_promoChange.callOnClick()

            } else {

                // With no options to choose from, the checked toggle goes straight to validation
                // with quantity 1.
                updateShoppingCart()
            }

        } else {

            // OK runs updateShoppingCart while the toggle is unchecked, so the quantity becomes 0.
            // Cancel checks the toggle again silently, leaving the cart unchanged.
            val context = itemView.context

            // want to remove promotion? make sure
            Util.showDialogOKCancel(context,
                    context.getString(R.string.confirmation),
                    context.getString(R.string.remove_this_promotion),
                    { updateShoppingCart() },
                    { toggleWithoutNotifying(true) })
        }
    }

    /**
     * Acts only if the toggle is still checked. It unchecks the toggle silently, then validates
     * the cart with quantity 0.
     */
    override fun remindMe() {

        // roll back the selection
        if (itemView.cell_shopping_bag_promotion_promoToggle.isChecked) {
            toggleWithoutNotifying(false)
            updateShoppingCart()
        }
    }

    private fun updateShoppingCart() {

        // For example, a checked toggle gives quantity 1 and an unchecked one gives 0; no other
        // value is written.
        promotion.quantity = if (itemView.cell_shopping_bag_promotion_promoToggle.isChecked) 1 else 0

        updateCartCallback.showSpinner()

        // Runs on the main dispatcher, so the callbacks and the error message touch views on the
        // UI thread.
        GlobalScope.launch(Dispatchers.Main) {

            try {

                CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                updateCartCallback.cartUpdated()
                // The spinner is hidden on both the success path and the error path.
                updateCartCallback.hideSpinner()

            } catch (ex: Exception) {

                Log.e(TAG, "[validateShoppingCart] onError error=${ex.localizedMessage}")

                Util.showNetworkErrorMessage(view.context, ex)
                updateCartCallback.hideSpinner()
            }
        }
    }

    private fun toggleWithoutNotifying(selected: Boolean) {
        with(itemView.cell_shopping_bag_promotion_promoToggle) {
            // Removing the listener stops the isChecked change from re-entering onCheckedChanged,
            // which would open a dialog or revalidate the cart. The listener is attached again
            // right after.
            setOnCheckedChangeListener(null)
            isChecked = selected
            setOnCheckedChangeListener(this@ShoppingBagPromotionViewHolder)
        }
    }
}
