/*
 * Binds one cart product into a shopping-bag list row and handles the row's three actions:
 * changing the quantity, deleting the product and opening it from the local database. bind must
 * run before any of these, because it sets the product that onQuantitySelected and the click
 * listeners read. A quantity change goes out through QuantityDialogCallback with this holder as
 * the picker listener, and the picked value comes back to onQuantitySelected. There it is checked,
 * written to SeneCart.shoppingCart and sent through CartInteractor. UpdateCartCallback shows and
 * hides the spinner around each request and gets cartUpdated when a request succeeds.
 */
package com.norralia.android.seneshop.shoppingBag.viewholder

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.shoppingBag.adapter.ShoppingBagProductsAdapter
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import com.norralia.android.seneshop.views.QuantityPickerDialog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements QuantityPickerListener so the picker dialog can report the chosen quantity straight
 * back to the row it was opened for.
 */
class ShoppingBagProductViewHolder(
    view: View,
    internal val updateCartCallback: ShoppingBagProductsAdapter.UpdateCartCallback,
    private val quantityDialogCallback: QuantityDialogCallback
) : RecyclerView.ViewHolder(view), QuantityPickerDialog.QuantityPickerListener {

    internal val TAG = ShoppingBagProductViewHolder::class.java.simpleName

    /**
     * Set by bind, so it always holds the product bound last to this recycled holder; reading it
     * before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var product: ValidationCartProduct
    private val context = view.context

    override fun onQuantitySelected(quantity: Int) {
        if (this.product.isOutOfStock) {
            Util.showErrorMessage(context, context.getString(R.string.product_not_available))
            return
        }

        // A quantityLimit below 1 means no limit applies; for example, a limit of 5 rejects
        // quantity 6, while a limit of 0 lets 99 through.
        if (1 <= this.product.quantityLimit && this.product.quantityLimit < quantity) {

            val title = context.getString(R.string.quantity_limit_exceeded)
            val msg = context.getString(R.string.you_have_exceeded)

            // The %LIMIT% placeholder in the message is replaced with the limit, e.g. 5; the OK
            // action does nothing.
            Util.showDialogOk(context, title, msg.replace("%LIMIT%", "${this.product.quantityLimit}")) {

            }
            return
        }
        updateCartCallback.showSpinner()
        // The local cart count is written before the server request is made.
        SeneCart.shoppingCart.setProductCount(product.id, quantity)

        // Runs on the main dispatcher so the callbacks and dialogs can touch the UI; in
        // GlobalScope the coroutine is not cancelled when the row is recycled.
        GlobalScope.launch(Dispatchers.Main) {
            try {

                val response = CartInteractor.updateCart(product)
                // No adjusted products means the server took the cart as sent; otherwise
                // checkForInvalidCartItems returns the text listing removed or changed items for
                // the dialog.
                if (response.adjustedProducts.isEmpty()) {
                    updateCartCallback.cartUpdated()
                    updateCartCallback.hideSpinner()
                    return@launch
                }

                val itemsRemoved = CartInteractor.checkForInvalidCartItems(response)

                showItemRemovedDialog(this@ShoppingBagProductViewHolder.itemView.context, itemsRemoved)
                updateCartCallback.cartUpdated()
                updateCartCallback.hideSpinner()

            } catch (exception: Exception) {
                // On failure the spinner is hidden but cartUpdated is not called.
                Log.e(TAG, "[onQuantitySelected] onError error=${exception.localizedMessage}")
                Util.showNetworkErrorMessage(this@ShoppingBagProductViewHolder.itemView.context, exception)
                updateCartCallback.hideSpinner()
            }
        }
    }

    fun bind(product: ValidationCartProduct) {
        this.product = product

        // Produces text shaped like "#<itemNumber> | <currency symbol><unitPrice> | PV <pv>".
        val productInfoStr =
            "#${this.product.itemNumber} | ${LocalizationUtil.currencySymbol}${Util.formatBigDecimal(this.product.unitPrice)} | PV ${Util.formatBigDecimal(this.product.pv)}"

        // Renewal-fee rows hide the quantity arrow, keeping its space, and remove the delete
        // button; the else branch restores both, because a recycled view keeps the visibility from
        // its last bind.
        if (this.product.isRenewalFee) {
            itemView.findViewById<ImageView>(R.id.cell_shoppingBagProduct_quantityDropdown).visibility = View.INVISIBLE
            itemView.findViewById<ImageButton>(R.id.cell_shoppingBagProduct_btnDeleteProductFromCart).visibility = View.GONE
        } else {
            itemView.findViewById<ImageView>(R.id.cell_shoppingBagProduct_quantityDropdown).visibility = View.VISIBLE
            itemView.findViewById<ImageButton>(R.id.cell_shoppingBagProduct_btnDeleteProductFromCart).visibility = View.VISIBLE
        }
        itemView.findViewById<TextView>(R.id.cell_shoppingBagProduct_txtProductName).text = this.product.productName
        itemView.findViewById<TextView>(R.id.cell_shoppingBagProduct_txtProductInfo).text = productInfoStr
        itemView.findViewById<TextView>(R.id.cell_shoppingBagProduct_quantityAmount).text = this.product.quantity.toString()
        itemView.findViewById<TextView>(R.id.cell_shoppingBagProduct_txtProductTotal).text =  "${LocalizationUtil.currencySymbol}${Util.formatBigDecimal(this.product.totalPrice)}"

        itemView.findViewById<ImageView>(R.id.cell_product_imgViewProductImage).load(this.product.imageUrl) {
            placeholder(R.drawable.image_not_available)
        }

        // Listeners are set again on every bind, which replaces those from the previous product;
        // each captures the product passed to this bind.
        itemView.findViewById<ImageView>(R.id.cell_product_imgViewProductImage).setOnClickListener {
            GlobalScope.launch(Dispatchers.Main) {
                // The lookup runs on IO; the product opens once it returns.
                val dbProduct = withContext(Dispatchers.IO) {
                    // Counts matches first so that a product missing from the database yields null
                    // and the tap does nothing.
                    if (SeneCart.database.productDao().getProductByItemNumberCount(product.itemNumber) > 0) {
                        SeneCart.database.productDao().getProductByItemNumber(product.itemNumber)
                    } else {
                        null
                    }
                }

                if (dbProduct != null) {
                    val intent = Intent(itemView.context, MainActivity::class.java).apply {
                        putExtra("product", dbProduct)
                    }
                    itemView.context.startActivity(intent)
                }
            }
        }

        itemView.findViewById<ImageButton>(R.id.cell_shoppingBagProduct_btnDeleteProductFromCart).setOnClickListener {

            val title = context.getString(R.string.are_you_sure)
            val msg = context.getString(R.string.product_will_be_removed)

            // Deletion runs only after the user confirms; cancel does nothing.
            Util.showDialogOKCancel(this.itemView.context, title, msg, {
                updateCartCallback.showSpinner()

                GlobalScope.launch(Dispatchers.Main) {
                    try {

                        // cartUpdated and hideSpinner run only after the delete call returns
                        // without throwing.
                        CartInteractor.deleteProduct(product)
                        updateCartCallback.cartUpdated()
                        updateCartCallback.hideSpinner()

                    } catch (exception: Exception) {
                        Log.e(TAG, "[deleteProduct] onError error=${exception.localizedMessage}")
                        Util.showNetworkErrorMessage(this@ShoppingBagProductViewHolder.itemView.context, exception)
                        updateCartCallback.hideSpinner()
                    }
                }

            }, {

            })
        }

        itemView.findViewById<LinearLayout>(R.id.cell_shoppingBagProduct_quantityContainer).setOnClickListener {
            // Repeats the renewal-fee rule here because the container stays clickable even when
            // the arrow is hidden.
            if (product.isRenewalFee)
                return@setOnClickListener
            quantityDialogCallback.showDialog(this)
        }
    }

    /**
     * The dialog body is the fixed message, a blank line, then the item list from
     * checkForInvalidCartItems.
     */
    private fun showItemRemovedDialog(context: Context, itemsRemoved: String) {

        val title = context.getString(R.string.cart_items_removed_or_quantity_changed)
        val msg = context.getString(R.string.following_items_have_been_removed)

        Util.showDialogOk(context, title, "${msg}\n\n${itemsRemoved}") {

        }
    }

    /**
     * The host opens the picker and passes it this holder as the listener, so the picked value
     * reaches onQuantitySelected.
     */
    interface QuantityDialogCallback {
        fun showDialog(listener: QuantityPickerDialog.QuantityPickerListener)
    }
}
