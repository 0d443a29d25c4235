/*
 * Shows the confirmation screen for a placed order as the passive view of an
 * OrderConfirmationPresenter. The activity reads the order id from its launching intent and builds
 * the presenter with it. After that it only renders what the presenter pushes through the
 * OrderConfirmationView setters, show and hide methods and spinner calls. Each of these looks its
 * widget up by id on every call and writes text or visibility, so the activity keeps no display
 * state of its own. Both the continue-shopping button and the back key ask the presenter to clear
 * the cart, and returnToStore is what leaves the screen.
 */
package com.norralia.android.seneshop.orderConfirmation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.checkout.CheckoutProductsAdapter
import com.norralia.android.seneshop.main.MainActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import java.math.BigDecimal

class OrderConfirmationActivity : AppCompatActivity(), OrderConfirmationView {

    /**
     * Assigned in onCreate; being lateinit, any access before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: OrderConfirmationPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_confirmation)

        // A launch without the ORDER_ID extra yields 0, and that value goes to the presenter
        // unchanged.
        val orderId = intent.getLongExtra(ORDER_ID, 0L)
        presenter = orderId.let {
            OrderConfirmationPresenter(this, it)
        }

        findViewById<Button>(R.id.activity_order_confirmation_btnContinueShopping).setOnClickListener {
            presenter.clearCart()
        }
    }

    /**
     * Super is not called, so back does not close the activity by itself; the screen is left only
     * when the presenter calls returnToStore.
     */
    override fun onBackPressed() {
        presenter.clearCart()
    }

    override fun returnToStore() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task,
            // including this one and any earlier screens, before MainActivity starts as the new
            // root. As a result, back from the store cannot return here.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        finish()
    }

    //Order
    override fun setOrderId(orderId: Long) {
        // Order 1234 renders as the order_id string followed by ": 1234".
        findViewById<TextView>(R.id.activity_order_confirmation_txtOrderId).text =
            getString(R.string.order_id) + ": $orderId"
    }

    //Shipping Address
    override fun setShippingAddressName(name: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtShippingAddressName).text = name
    }

    override fun setShippingAddressLine1(line1: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtShippingAddressLine1).text = line1
    }

    override fun setShippingAddressLine2(line2: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtShippingAddressLine2).text = line2
    }

    override fun setShippingAddressLine3(line3: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtShippingAddressLine3).text = line3
    }

    //Shipping Option
    override fun setShippingOption(option: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtShippingOptionName).text = option
    }

    //Payment Info
    override fun setPaymentCardInfo(info: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtPaymentMethodsName).text = info
    }

    override fun setPaymentCardAmount(amount: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_paymentTotal).text = amount
    }

    //Billing Address
    override fun setBillingAddressLine1(line1: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtBillingAddressLine1).text = line1
    }

    override fun setBillingAddressLine2(line2: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtBillingAddressLine2).text = line2
    }

    override fun setBillingAddressLine3(line3: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_txtBillingAddressLine3).text = line3
    }

    override fun hidePaymentInfo() {
        // Hides the whole payment container at once, whatever rows it holds, rather than blanking
        // each field.
        findViewById<ConstraintLayout>(R.id.activity_order_confirmation_payment_info_container).visibility = View.GONE
    }

    //Order totals
    override fun setSeneCash(cash: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_seneCash_amt).text = cash
    }

    override fun setSeneBucks(bucks: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_seneBucks_amt).text = bucks
    }

    override fun setRetailOrderTotal(total: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_retail_order_total_amt).text = total
    }

    override fun setDiscountLevel(level: BigDecimal) {
        // The level is printed with BigDecimal.toString, which keeps its scale, so 15.00 appears
        // as "(15.00%)" and 15 as "(15%)".
        findViewById<TextView>(R.id.activity_order_confirmation_discount_level).text =
            getString(R.string.discount_level) + " ($level%)"
    }

    override fun setDiscountAmount(amount: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_discount_level_amt).text = amount
    }

    override fun setPromotionalItemsAmount(amount: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_promotional_items_amt).text = amount
    }

    override fun setSuppliesTestersAmount(amount: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_supplies_and_testers_amt).text = amount
    }

    override fun setFeesServicesAmount(amount: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_fees_and_services_amt).text = amount
    }

    override fun setSubtotal(subtotal: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_subtotal_amt).text = subtotal
    }

    override fun setShippingName(shipping: String) {
        // The argument is the name of the shipping option, appended in parentheses to the shipping
        // label; the amount goes through setShippingCost.
        findViewById<TextView>(R.id.activity_order_confirmation_shipping).text =
            getString(R.string.shipping) + " ($shipping)"
    }

    override fun setShippingCost(cost: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_shipping_amt).text = cost
    }

    override fun setHandling(handling: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_handling_amt).text = handling
    }

    override fun setSalesTax(tax: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_sales_tax_amt).text = tax
    }

    override fun showGstTax(amount: String) {
        // The GST, HST and PST rows become visible only when their show method runs. Those methods
        // do not touch the generic sales-tax row; only hideDefaultTax removes it.
        findViewById<TextView>(R.id.activity_order_confirmation_gst_amt).text = amount
        findViewById<TextView>(R.id.activity_order_confirmation_gst).visibility = View.VISIBLE
        findViewById<TextView>(R.id.activity_order_confirmation_gst_amt).visibility = View.VISIBLE
    }

    override fun showHstTax(amount: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_hst_amt).text = amount
        findViewById<TextView>(R.id.activity_order_confirmation_hst).visibility = View.VISIBLE
        findViewById<TextView>(R.id.activity_order_confirmation_hst_amt).visibility = View.VISIBLE
    }

    override fun showPstTax(amount: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_pst_amt).text = amount
        findViewById<TextView>(R.id.activity_order_confirmation_pst).visibility = View.VISIBLE
        findViewById<TextView>(R.id.activity_order_confirmation_pst_amt).visibility = View.VISIBLE
    }

    override fun hideDefaultTax() {
        // GONE rather than INVISIBLE, so the hidden label and amount take no space in the layout.
        findViewById<TextView>(R.id.activity_order_confirmation_sales_tax).visibility = View.GONE
        findViewById<TextView>(R.id.activity_order_confirmation_sales_tax_amt).visibility = View.GONE
    }

    override fun setOrderTotal(total: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_order_total_amt).text = total
    }

    override fun setOrderPv(pv: String) {
        findViewById<TextView>(R.id.activity_order_confirmation_pv_amt).text = pv
    }

    //Orders
    override fun setOrderDetails() {
        // Sets the product list to a vertical linear layout with a freshly created
        // CheckoutProductsAdapter. Turning nested scrolling off keeps the list from passing its
        // scroll gestures to a scrolling parent as nested scrolls.
        findViewById<RecyclerView>(R.id.activity_order_confirmation_recyclerView_products).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_order_confirmation_recyclerView_products).adapter =
            CheckoutProductsAdapter()
        findViewById<RecyclerView>(R.id.activity_order_confirmation_recyclerView_products).isNestedScrollingEnabled =
            false
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        // Delegates to the shared Util helper, passing this activity as the context for the
        // message.
        Util.showNetworkErrorMessage(this, error)
    }

    override fun showCartErrorMessage() {
        // The empty callback means confirming the dialog only dismisses it, with no further action
        // on this screen.
        Util.showDialogOk(this, getString(R.string.cart_error_title), getString(R.string.cart_error_body)) {
        }
    }

    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches while the spinner shows, which
        // blocks repeat taps during a request. hideSpinner must run afterwards, or the screen
        // stays unresponsive to touch.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    companion object {
        /**
         * Intent extra key read with getLongExtra in onCreate, so callers must store the id as a
         * Long; a value of another type falls back to 0.
         */
        const val ORDER_ID = "order_id"
    }
}
