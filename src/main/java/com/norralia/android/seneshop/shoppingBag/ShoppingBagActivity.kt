/*
 * Runs the shopping bag screen, which shows the cart's products, order promotions and price and PV
 * totals, and acts as the passive view of ShoppingBagPresenter. The presenter is built in onCreate
 * with this activity and pushes data back through the set*, show* and hide* methods. User actions
 * go the other way: checkout clicks, cart updates from the products adapter, promo picks and
 * quantity dialogs are all forwarded to the presenter. While the activity is started, a local
 * broadcast with action "update_success" makes the presenter validate the order again. showSpinner
 * blocks every touch on the window until hideSpinner runs, so the two must be paired.
 */
package com.norralia.android.seneshop.shoppingBag

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.checkout.CheckoutActivity
import com.norralia.android.seneshop.models.shoppingCart.OptionalPromotion
import com.norralia.android.seneshop.models.shoppingCart.OrderPromotion
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.shoppingBag.adapter.OrderPromotionsAdapter
import com.norralia.android.seneshop.shoppingBag.adapter.ShoppingBagProductsAdapter
import com.norralia.android.seneshop.shoppingBag.viewholder.ShoppingBagProductViewHolder
import com.norralia.android.seneshop.signatureRequired.SignatureRequiredActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import com.norralia.android.seneshop.views.QuantityPickerDialog
import com.norralia.android.seneshop.views.RedeemRewardDialog

import java.math.BigDecimal

/**
 * Implements the presenter's view interface and the callback interfaces of the products adapter,
 * its view holders and the reward dialog, so this one object is passed wherever those callbacks
 * are needed.
 */
class ShoppingBagActivity : AppCompatActivity(),
    ShoppingBagView,
    ShoppingBagProductsAdapter.UpdateCartCallback,
    RedeemRewardDialog.PromoSelectedCallback,
    ShoppingBagProductViewHolder.QuantityDialogCallback {
    /**
     * All four are assigned in onCreate; if anything touches them earlier, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter:ShoppingBagPresenter
    private lateinit var productsAdapter:ShoppingBagProductsAdapter
    private lateinit var broadcastManager:LocalBroadcastManager
    private lateinit var promoAdapter:OrderPromotionsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_bag)

        // Kept so onStart and onStop register and unregister the receiver on the same manager.
        broadcastManager = LocalBroadcastManager.getInstance(this)

        // Initialize order promotion list, adapter, set up recyclerview to display the list
        promoAdapter = OrderPromotionsAdapter()
        findViewById<RecyclerView>(R.id.activity_shopping_bag_order_promotions_list).adapter = promoAdapter
        findViewById<RecyclerView>(R.id.activity_shopping_bag_order_promotions_list).layoutManager = LinearLayoutManager(this)
        // With nested scrolling off, the list does not handle nested scroll gestures itself.
        findViewById<RecyclerView>(R.id.activity_shopping_bag_order_promotions_list).isNestedScrollingEnabled = false

        // Initialize cart products list, adapter, set up recyclerview to display the list
        productsAdapter = ShoppingBagProductsAdapter(this, this, this)
        findViewById<RecyclerView>(R.id.activity_shopping_bag_recycler_view_cart_products).adapter = productsAdapter
        findViewById<RecyclerView>(R.id.activity_shopping_bag_recycler_view_cart_products).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_shopping_bag_recycler_view_cart_products).isNestedScrollingEnabled = false

        // Set up the presenter
        presenter = ShoppingBagPresenter(this)

        // Checkout Button Clicked
        findViewById<Button>(R.id.activity_shopping_bag_btnCheckout).setOnClickListener {
            // Only forwards the click; this activity opens another screen only in
            // showSignatureRequireScreen or showCheckoutScreen, when the presenter asks.
            presenter.checkoutButtonClicked()
        }

        // Back Button Clicked
        findViewById<ImageView>(R.id.activity_shopping_bag_btnBack).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
        // Listens only between onStart and onStop, so an "update_success" broadcast sent while the
        // screen is stopped never triggers revalidation.
        broadcastManager.registerReceiver(notificationReceiver, IntentFilter("update_success"))
    }

    override fun onStop() {
        super.onStop()
        // Must mirror the registration in onStart, or the receiver would stay registered after the
        // activity stops.
        broadcastManager.unregisterReceiver(notificationReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter release its work before the activity goes away.
        presenter.onDestroy()
    }

    // Broadcast Receiver
    private val notificationReceiver = object:BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any intent with this action causes a full validation; its extras are ignored.
            presenter.validateOrder()
        }
    }

    override fun showShoppingCart() {
        // Mirror of hideShoppingCart: the empty-cart panel and the content swap visibility, and
        // the checkout button is shown only with content.
        findViewById<FrameLayout>(R.id.activity_shopping_bag_emptyCartContainer).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.activity_shopping_bag_scrollContainer).visibility = View.VISIBLE
        findViewById<Button>(R.id.activity_shopping_bag_btnCheckout).visibility = View.VISIBLE
    }

    override fun hideShoppingCart() {
        // Hiding the checkout button here means checkout cannot be pressed while the empty-cart
        // panel is shown.
        findViewById<FrameLayout>(R.id.activity_shopping_bag_emptyCartContainer).visibility = View.VISIBLE
        findViewById<NestedScrollView>(R.id.activity_shopping_bag_scrollContainer).visibility = View.GONE
        findViewById<Button>(R.id.activity_shopping_bag_btnCheckout).visibility = View.GONE
    }

    override fun showSignatureRequireScreen() {
        startActivity(Intent(this@ShoppingBagActivity, SignatureRequiredActivity::class.java))
    }

    override fun showCheckoutScreen() {
        startActivity(Intent(this@ShoppingBagActivity, CheckoutActivity::class.java))
    }

    override fun setCartProducts(products:List<ValidationCartProduct>,
                                 promos:List<ValidationCartProduct>, promoId:Int) {
        // Passes mutable copies, so the adapter never holds the presenter's own lists.
        productsAdapter.updateProductList(products.toMutableList(), promos.toMutableList(), promoId)
    }

    override fun setOrderPromos(promos:List<OrderPromotion>) {
        promoAdapter.updateOrderPromotions(promos.toMutableList())
    }

    override fun setRetailTotal(retailTotal:String) {
        findViewById<TextView>(R.id.activity_shopping_bag_text_retail_total_amt).text = retailTotal
    }

    override fun setDiscountLevel(discountLevel:BigDecimal) {
         // BigDecimal prints its scale, so a level of 25 gives "<discount_level text> (25%)" but
         // 25.00 gives "(25.00%)".
         findViewById<TextView>(R.id.activity_shopping_bag_text_discount_level).text = getString(R.string.discount_level) + " ($discountLevel%)"
    }

    override fun setDiscountAmount(discountAmount:String) {
         findViewById<TextView>(R.id.activity_shopping_bag_text_discount_level_amt).text = discountAmount
    }

    override fun setSubtotal(subtotal:String) {
         findViewById<TextView>(R.id.activity_shopping_bag_text_subtotal_amt).text = subtotal
    }

    override fun setCurrentOrderPv(currentOrderPv:String) {
         findViewById<TextView>(R.id.activity_shopping_bag_text_current_order_pv_amt).text = currentOrderPv
    }

    override fun setMonthToDatePv(monthToDatePv:String) {
         findViewById<TextView>(R.id.activity_shopping_bag_text_month_to_date_pv_amt).text = monthToDatePv
    }

    override fun setPvNeededForNextDiscount(pvNeeded:String) {
         findViewById<TextView>(R.id.activity_shopping_bag_text_pv_needed_for_discount_amt).text = pvNeeded
    }

    override fun showNetworkErrorMessage(error:Throwable) {
        // Delegates to the shared utility with this activity as context.
        Util.showNetworkErrorMessage(this, error)
    }

    override fun cartUpdated() {
        // Called by the products adapter after a cart change; the presenter then refreshes the
        // cart.
        presenter.updateCart()
    }

    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        // The flag is passed as both value and mask, so only the not-touchable bit changes; the
        // window then ignores all touches.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        // Clears only the bit set in showSpinner, so touches work again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun promoSelected(selectedPromoItem:OptionalPromotion, promoId:Int) {
        // Forwards the reward dialog's choice unchanged, promoId included.
        presenter.promoSelected(selectedPromoItem, promoId)
    }

    override fun showDialog(listener:QuantityPickerDialog.QuantityPickerListener) {
        // A new dialog is created on every call, with the listener set before it is shown under
        // the "QuantityPickerDialog" tag.
        QuantityPickerDialog().apply {
            setListener(listener)
            show(supportFragmentManager, "QuantityPickerDialog")
        }
    }
}
