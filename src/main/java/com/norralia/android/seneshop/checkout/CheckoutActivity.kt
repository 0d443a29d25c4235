/*
 * Drives the checkout screen. It shows the shipping address, the shipping option, the order
 * summary, the SeneBucks and SeneCash fields, the chosen card and the cart items, and acts as the
 * CheckoutView that CheckoutPresenter fills through setter callbacks. User actions go back to the
 * presenter: SeneCash and SeneBucks edits are committed on focus loss, on Enter or on button taps,
 * and order submission goes through presenter.submitOrder. Amounts and card data are read from the
 * shared SeneCart object. The address, shipping option and payment option screens are started for
 * a result, and any OK result makes the presenter refresh every field. A confirmation dialog
 * guards submission and the payment options screen until the user accepts it once, which is
 * tracked by isPopUpShowed.
 */
package com.norralia.android.seneshop.checkout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import coil.api.load

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.orderConfirmation.OrderConfirmationActivity
import com.norralia.android.seneshop.paymentOptions.PaymentOptionsActivity
import com.norralia.android.seneshop.renewal.RenewalActivity
import com.norralia.android.seneshop.shippingAddress.ShippingAddressActivity
import com.norralia.android.seneshop.shippingOptions.ShippingOptionsActivity
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOk
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

import kotlinx.android.synthetic.main.activity_checkout.*

import java.math.BigDecimal

/**
 * Listens to the signature switch itself, so both user taps and programmatic isChecked changes
 * reach onCheckedChanged.
 */
class CheckoutActivity : AppCompatActivity(), CheckoutView, CompoundButton.OnCheckedChangeListener {

    /**
     * Created with the activity and attached to the RecyclerView in setupUI, so updateCart
     * refreshes the list shown on screen.
     */
    private val adapter = CheckoutProductsAdapter()

    /**
     * Set only by enableShippingAddress and disableShippingAddress. While it is true, taps on the
     * address area do not open the address screen.
     */
    private var isCustomerPickupEnabled = false

    /**
     * Becomes true the first time the user accepts any of the confirmation dialogs, and stays true
     * for this activity instance. After that, submission and the payment options screen skip the
     * dialog. It is a plain field, so a recreated activity starts at false again.
     */
    internal var isPopUpShowed = false

    /**
     * Assigned in onCreate after setupUI. The listeners only read it when an event fires, so they
     * must not run before onCreate finishes.
     */
    internal lateinit var presenter: CheckoutPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)

        // Listeners are registered before the presenter exists, which is fine because none of them
        // run during this call.
        setupUI()

        presenter = CheckoutPresenter(this)

        // The flag is forwarded only when the caller supplied it. Otherwise the presenter keeps
        // its own default.
        if (intent.hasExtra(IS_SIGNATURE_REQUIRED)) {
            val isSignatureRequired = intent.getBooleanExtra(IS_SIGNATURE_REQUIRED, false)
            presenter.signatureRequired(isSignatureRequired)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any OK result from the address, shipping option or payment option screens refreshes all
        // fields. A cancelled result changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            presenter.updateFields()

            // Only the shipping option screen uses this request code. The address and payment
            // screens use 0, so they refresh silently.
            if (requestCode == CHANGE_SHIPPING_OPTION) {
                Util.showDialogOk(this, getString(R.string.success), getString(R.string.shipping_option_updated)) {
                    // do nothing
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Re-evaluated on every resume, because the payment options screen may have added or
        // removed cards in the shared cart before presenter.updateSelectedCreditCard refines the
        // card fields.
        findViewById<ConstraintLayout>(R.id.activity_checkout_payment_methods_card_details_container).visibility =
                if (SeneCart.shoppingCart.creditCardPayments.isEmpty()) View.GONE else View.VISIBLE

        presenter.updateSelectedCreditCard()
    }

    /**
     * The address setters receive text already assembled by the presenter and only place it in the
     * matching view.
     */
    override fun setAddressName(name: String) {
        activity_checkout_shipping_address_name.text = name
    }

    override fun setAddressStreet(street: String) {
        activity_checkout_shipping_address_line_one.text = street
    }

    override fun setAddressCityStateZip(cityStateZip: String) {
        activity_checkout_shipping_address_name_line_two.text = cityStateZip
    }

    override fun setShippingOption(option: String) {
        activity_checkout_shipping_option_selection.text = option
    }

    //Order Summary
    override fun setRetailOrderTotal(total: String) {
        activity_checkout_order_summary_retail_order_total_amt.text = total
    }

    /**
     * The level goes inside parentheses after the discount_level string, so 25 shows as that label
     * followed by " (25%)". A null level prints as "null" through the string template.
     */
    override fun setDiscountLevel(level: BigDecimal?) {
        "${getString(R.string.discount_level)} (${level}%)"
                .also { activity_checkout_order_summary_discount_level.text = it }
    }

    override fun setDiscountAmount(amount: String) {
        activity_checkout_order_summary_discount_level_amt.text = amount
    }

    override fun setPromotionalItemsAmount(amount: String) {
        activity_checkout_order_summary_promotional_items_amt.text = amount
    }

    override fun setSuppliesTestersAmount(amount: String) {
        activity_checkout_order_summary_supplies_and_testers_amt.text = amount
    }

    override fun setFeesServicesAmount(amount: String) {
        activity_checkout_order_summary_fees_and_services_amt.text = amount
    }

    override fun setSubtotal(subtotal: String) {
        activity_checkout_order_summary_subtotal_amt.text = subtotal
    }

    /**
     * The text is wrapped in parentheses after the shipping label, and customerPickup below is one
     * string the presenter can supply.
     */
    override fun setShippingText(text: String) {
        "${getString(R.string.shipping)} ($text)"
                .also { activity_checkout_order_summary_shipping.text = it }
    }

    override fun setShippingAmount(amount: String) {
        activity_checkout_order_summary_shipping_amt.text = amount
    }

    override fun setHandlingAmount(amount: String) {
        activity_checkout_order_summary_handling_amt.text = amount
    }

    override fun setSalesTaxAmount(amount: String) {
        activity_checkout_order_summary_sales_tax_amt.text = amount
    }

    /**
     * The GST, HST and PST methods only make their rows visible and nothing in this class hides
     * them again. hideDefaultTax hides the generic sales tax row separately.
     */
    override fun showGstTax(amount: String) {
        activity_checkout_order_summary_gst_amt.text = amount
        activity_checkout_order_summary_gst.visibility = View.VISIBLE
        activity_checkout_order_summary_gst_amt.visibility = View.VISIBLE
    }

    override fun showHstTax(amount: String) {
        activity_checkout_order_summary_hst_amt.text = amount
        activity_checkout_order_summary_hst.visibility = View.VISIBLE
        activity_checkout_order_summary_hst_amt.visibility = View.VISIBLE
    }

    override fun showPstTax(amount: String) {
        activity_checkout_order_summary_pst_amt.text = amount
        activity_checkout_order_summary_pst.visibility = View.VISIBLE
        activity_checkout_order_summary_pst_amt.visibility = View.VISIBLE
    }

    override fun hideDefaultTax() {
        activity_checkout_order_summary_sales_tax.visibility = View.GONE
        activity_checkout_order_summary_sales_tax_amt.visibility = View.GONE
    }

    override fun setOrderTotal(total: String) {
        activity_checkout_order_summary_order_total_amt.text = total
    }

    override fun showRemainingBalance(balance: String) {
        activity_checkout_remaining_balance_amt.text = balance
    }

    override fun setPvAmount(amount: String) {
        activity_checkout_pv_amt.text = amount
    }

    /**
     * The amount is appended with BigDecimal's toString, so its scale is kept as given, and a null
     * amount prints as "null".
     */
    override fun showPvReductionAmount(amount: BigDecimal?) {
        activity_checkout_senebucks_pv_reduction_amount.text =
                "${getString(R.string.senebucks_reduced_pv)} $amount"
    }

    /**
     * Shows or hides the remaining balance rows and the reduction line together as one group.
     */
    override fun showBucksAppliedInfo() {
        activity_checkout_remaining_balance.visibility = View.VISIBLE
        activity_checkout_remaining_balance_amt.visibility = View.VISIBLE
        activity_checkout_senebucks_pv_reduction_amount.visibility = View.VISIBLE
    }

    override fun hideBucksAppliedInfo() {
        activity_checkout_remaining_balance.visibility = View.GONE
        activity_checkout_remaining_balance_amt.visibility = View.GONE
        activity_checkout_senebucks_pv_reduction_amount.visibility = View.GONE
    }

    //Payments
    override fun showSeneBucksAppliedContainer() {
        activity_checkout_payment_methods_senebucks_applied_container.visibility = View.VISIBLE
    }

    override fun hideSeneBucksAppliedContainer() {
        activity_checkout_payment_methods_senebucks_applied_container.visibility = View.GONE
    }

    override fun setSeneBucksAppliedAmount(amount: String) {
        activity_checkout_payment_methods_senebucks_applied_amt.text = amount
    }

    /**
     * Builds the hint from the wholesale_conversion_from and retail_senebucks strings with the
     * amount between them.
     */
    override fun setSeneBucksAppliedHint(amount: String) {
        activity_checkout_payment_methods_senebucks_applied_hint.text =
                "${getString(R.string.wholesale_conversion_from)} $amount ${getString(R.string.retail_senebucks)}"
    }

    override fun setAppliedSeneBucks(bucks: String) {
        activity_checkout_payment_methods_senebucks_editTxt.setText(bucks)
    }

    /**
     * The currency symbol is joined directly to BigDecimal's toString, so 12.5 shows as the symbol
     * followed by 12.5, not 12.50.
     */
    override fun setSeneBucksBalance(balance: BigDecimal) {
        activity_checkout_payment_methods_senebucks_balance.text =
                "${getString(R.string.balance)}: ${LocalizationUtil.currencySymbol}$balance"
    }

    override fun setAppliedSeneCash(cash: String) {
        activity_checkout_payment_methods_senecash_editTxt.setText(cash)
    }

    override fun setSeneCashBalance(balance: BigDecimal) {
        activity_checkout_payment_methods_senecash_balance.text =
                "${getString(R.string.balance)}: ${LocalizationUtil.currencySymbol}$balance"
    }

    /**
     * The same pattern as the balance texts, except the amount comes first and the
     * available_to_use string follows.
     */
    override fun setSeneCashAvailableToUse(amount: BigDecimal) {
        activity_checkout_payment_methods_senecash_balance_hint.text =
                "${LocalizationUtil.currencySymbol}$amount ${getString(R.string.available_to_use)}"
    }

    override fun disableSeneBucks() {
        activity_checkout_payment_methods_senebucks_editTxt.isEnabled = false
    }

    override fun disableSeneCash() {
        activity_checkout_payment_methods_senecash_editTxt.isEnabled = false
    }

    override fun showPaymentCardInfo() {
        findViewById<ConstraintLayout>(R.id.activity_checkout_payment_methods_card_details_container).visibility = View.VISIBLE
    }

    override fun hidePaymentCardInfo() {
        findViewById<ConstraintLayout>(R.id.activity_checkout_payment_methods_card_details_container).visibility = View.GONE
    }

    override fun setPaymentCardEnding(text: String) {
        activity_checkout_payment_methods_card_details.text = text
    }

    override fun setPaymentCardName(name: String) {
        activity_checkout_payment_methods_card_details_name.text = name
    }

    override fun setPaymentCardStreet(street: String) {
        activity_checkout_payment_methods_card_details_address1.text = street
    }

    override fun setPaymentCardCity(city: String) {
        activity_checkout_payment_methods_card_details_address2.text = city
    }

    override fun setPaymentCardStateZip(stateZip: String) {
        activity_checkout_payment_methods_card_details_address3.text = stateZip
    }

    override fun setPaymentCardAmount(amount: String) {
        activity_checkout_payment_methods_card_details_total.text = amount
    }

    /**
     * Coil loads the logo from the URL and shows image_not_available while the image is loading.
     */
    override fun setPaymentBrandLogo(logoUrl: String) {
        activity_checkout_payment_methods_card_details_imgBrandLogo.load(logoUrl){
            placeholder(R.drawable.image_not_available)
        }
    }

    /**
     * The order id travels under the "order_id" key. Finishing here keeps Back from returning to a
     * checkout that has already been submitted.
     */
    override fun showConfirmationScreen(orderId: Long) {
        val intent = Intent(this, OrderConfirmationActivity::class.java)
        intent.putExtra("order_id", orderId)
        startActivity(intent)

        finish()
    }

    /**
     * Changing isChecked in code fires onCheckedChanged when the value differs, which calls
     * presenter.onRequireSignatureToggled with the new value.
     */
    override fun setSignatureToggle(isSignatureRequired: Boolean) {
        findViewById<SwitchCompat>(R.id.activity_checkout_shipping_option_signature_required_toggle).isChecked =
                isSignatureRequired
    }

    override fun disableSignatureToggle() {
        findViewById<SwitchCompat>(R.id.activity_checkout_shipping_option_signature_required_toggle).isEnabled = false
    }

    /**
     * Paired with disableShippingAddress. The background colour is the only visual cue, and the
     * flag gates the address tap listener.
     */
    override fun enableShippingAddress() {
        findViewById<ConstraintLayout>(R.id.activity_checkout_shipping_address_container)
                .setBackgroundColor(ContextCompat.getColor(
                        this,
                        R.color.allWhite))

        isCustomerPickupEnabled = false
    }

    override fun disableShippingAddress() {
        findViewById<ConstraintLayout>(R.id.activity_checkout_shipping_address_container)
                .setBackgroundColor(ContextCompat.getColor(
                        this,
                        R.color.lightGrayText))

        isCustomerPickupEnabled = true
    }

    override fun updateCart() {
        adapter.updateCart()
    }


    /**
     * The Throwable is passed as a Serializable extra. The clear-task flags leave the renewal
     * screen as the only activity in its task.
     */
    override fun goToRenewalScreen(errorMessage: Throwable) {
        val intent = Intent(this, RenewalActivity::class.java)
        intent.putExtra("app_error_message", errorMessage)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

        finish()
    }

    /**
     * The same clear-task flow as the renewal case, but it goes to the login screen with the error
     * text as a String extra.
     */
    override fun logoutOnError(errorMessage: String) {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("app_error_message", errorMessage)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

        finish()
    }

    /**
     * Lets the presenter obtain localized strings without holding a Context.
     */
    override fun customerPickup(): String {
        return getString(R.string.customer_pickup)
    }

    override fun endingIn(): String {
        return getString(R.string.ending_in)
    }

    override fun showErrorMessage(message: String) {
        Util.showErrorMessage(this, message)
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    override fun showPaymentMissingErrorMessage() {
        Util.showErrorMessage(
                this,
                getString(R.string.please_choose_payment_method))
    }

    override fun showCvvMissingErrorMessage() {
        Util.showErrorMessage(
                this,
                getString(R.string.please_enter_cvv))
    }


    /**
     * Called with the available cards. If the list or the cart's credit card payments are empty,
     * the payment options screen opens with the no_payment_options flag. Otherwise the order is
     * submitted with the CVV field's text. Either path first asks for confirmation unless the user
     * has already confirmed.
     */
    override fun paymentOptions(paymentOptions: List<CreditCartPayment>){
        if (paymentOptions.isEmpty() || paymentOptions.size == 0 ||
            SeneCart.shoppingCart.creditCardPayments.isEmpty() || SeneCart.shoppingCart.creditCardPayments.size == 0){

            if (isPopUpShowed)
                goToPaymentOptionsActivity(true)
            else{
                Util.showDialogOKCancel(
                        this,
                        getString(R.string.confirmation),
                        getString(R.string.confirmation_text),
                        {
                            isPopUpShowed = true
                            goToPaymentOptionsActivity(true)
                        },
                        {
                            // do nothing
                        })
            }
        } else {

            // An empty SeneCash field, or text that is not a number, counts as zero, the same rule
            // the submit button uses.
            val seneCashApplied = activity_checkout_payment_methods_senecash_editTxt.text.toString()

            val seneCash = if (seneCashApplied.isEmpty()) BigDecimal.ZERO else seneCashApplied.toBigDecimalOrNull() ?: BigDecimal.ZERO

            // currentFocus is null when no view holds focus, and then there is no keyboard to
            // hide.
            val view = currentFocus

            if (view != null) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
            }

            // seneCash is captured before the dialog, but the CVV is read again inside the OK
            // handler, so edits made while the dialog is open are not lost.
            if (isPopUpShowed) {
                val cvv = activity_checkout_payment_methods_card_details_cvv.text.toString()
                presenter.submitOrder(cvv, seneCash)
            }
            else{
                Util.showDialogOKCancel(
                        this,
                        getString(R.string.confirmation),
                        getString(R.string.confirmation_text),
                        {
                            isPopUpShowed = true
                            val cvv = activity_checkout_payment_methods_card_details_cvv.text.toString()
                            presenter.submitOrder(cvv, seneCash)
                        },
                        {
                            // do nothing
                        })

            }
        }
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches on the whole window until hideSpinner clears it, so every
     * showSpinner needs a matching hideSpinner or the screen stays unresponsive.
     */
    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE

        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Fires for user taps and for setSignatureToggle alike, because the listener is the activity
     * itself.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        presenter.onRequireSignatureToggled(isChecked)
    }


    //Private
    private fun goToPaymentOptionsActivity(addNoPaymentOptions: Boolean = false) {
        // Uses request code 0, so a returning OK result refreshes the fields without the shipping
        // option dialog.
        val intent = Intent(this, PaymentOptionsActivity::class.java)

        if (addNoPaymentOptions)
            intent.putExtra("no_payment_options", true)

        startActivityForResult(intent, 0)
    }

    private fun setupUI(){
        // The submit button works in three branches: it commits a focused SeneCash edit, commits a
        // focused SeneBucks edit, or tries to pay. Only the last branch can submit in the same
        // tap.
        findViewById<Button>(R.id.activity_checkout_btnSubmitOrder).setOnClickListener {
            // A pending SeneCash edit is committed instead of submitting. If the text already
            // matches the SeneCash entered, the flow goes straight to the credit card check.
            if (activity_checkout_payment_methods_senecash_editTxt.hasFocus()) {
                // For example, with 20 entered before and "20.00" in the field, compareTo returns
                // 0 and the flow goes on to checkCreditCards. Text that is not a number compares
                // as zero.
                if (SeneCart.seneCashEntered.compareTo(
                        activity_checkout_payment_methods_senecash_editTxt.text.toString().toBigDecimalOrNull() ?: BigDecimal.ZERO) != 0) {
                    presenter.onSeneCashEntered(activity_checkout_payment_methods_senecash_editTxt.text.toString())
                }
                else{
                    presenter.checkCreditCards()
                }

                // Uses the button's window token. That closes the same keyboard, since the token
                // identifies the window rather than the field.
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)

                // Clearing focus fires the SeneCash focus listener below, which passes the same
                // text to presenter.onSeneCashEntered again.
                activity_checkout_payment_methods_senecash_editTxt.clearFocus()
            } else if (activity_checkout_payment_methods_senebucks_editTxt.hasFocus()){
                // The tap only commits the SeneBucks value. The user must tap again to go on with
                // payment, and clearFocus below also triggers the focus listener's commit.
                presenter.onSeneBucksEntered(activity_checkout_payment_methods_senebucks_editTxt.text.toString())

                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)

                activity_checkout_payment_methods_senebucks_editTxt.clearFocus()
            } else {
                // An empty field counts as zero, and so does text that is not a number, such as a
                // lone decimal point.
                val seneCashApplied = activity_checkout_payment_methods_senecash_editTxt.text.toString()

                val seneCash = if (seneCashApplied.isEmpty()) BigDecimal.ZERO else seneCashApplied.toBigDecimalOrNull() ?: BigDecimal.ZERO

                // compareTo ignores scale, so 50 and 50.00 match here. When SeneCash alone equals
                // the order total, the order is submitted with an empty CVV.
                if (SeneCart.shoppingCart.orderTotal.compareTo(seneCash) == 0){
                    // The cart records the SeneCash amount before submission. The CVV is empty
                    // because no card is charged.
                    SeneCart.shoppingCart.seneCashApplied = seneCash

                    if (isPopUpShowed)
                        presenter.submitOrder("", seneCash)
                    else{
                        Util.showDialogOKCancel(
                                this,
                                getString(R.string.confirmation),
                                getString(R.string.confirmation_text),
                                {
                                    isPopUpShowed = true
                                    presenter.submitOrder("", seneCash)
                                },
                                {
                                    // do nothing
                                })
                    }
                } else {
                    // For example, with an order total of 100, SeneCash of 60 and
                    // adjustedSeneBucksApplied of 40, the sum is 100 and the order is submitted
                    // without a card. With 30 in SeneBucks the sum is 90, and the flow falls
                    // through to presenter.checkCreditCards.
                    val seneCashPlusBucks = seneCash.plus(SeneCart.shoppingCart.adjustedSeneBucksApplied)

                    if (seneCashPlusBucks.compareTo(SeneCart.shoppingCart.orderTotal) == 0){
                        SeneCart.shoppingCart.seneCashApplied = seneCash

                        if (isPopUpShowed)
                            presenter.submitOrder("", seneCash)
                        else{
                            Util.showDialogOKCancel(
                                    this,
                                    getString(R.string.confirmation),
                                    getString(R.string.confirmation_text),
                                    {
                                        isPopUpShowed = true
                                        presenter.submitOrder("", seneCash)
                                    },
                                    {
                                        // do nothing
                                    })
                        }
                    } else {
                        presenter.checkCreditCards()
                    }
                }
            }
        }

        // Ignored while customer pickup is on. Request code 0 means an OK result only refreshes
        // the fields.
        findViewById<ConstraintLayout>(R.id.activity_checkout_shipping_address_clickable_area).setOnClickListener {
            if (!isCustomerPickupEnabled) {
                val addressIntent = Intent(this, ShippingAddressActivity::class.java)
                startActivityForResult(addressIntent, 0)
            }
        }

        findViewById<ConstraintLayout>(R.id.activity_checkout_shipping_options_clickable_area).setOnClickListener {
            val shippingOptionsIntent = Intent(this, ShippingOptionsActivity::class.java)
            // This request code makes onActivityResult show the shipping option updated dialog on
            // an OK result.
            startActivityForResult(shippingOptionsIntent, CHANGE_SHIPPING_OPTION)
        }

        // Pending SeneBucks and SeneCash edits are committed first, so the presenter holds current
        // amounts before the payment options screen opens. This path never sets the
        // no_payment_options flag.
        findViewById<ConstraintLayout>(R.id.activity_checkout_payment_methods_clickable_area).setOnClickListener {
            if (activity_checkout_payment_methods_senebucks_editTxt.hasFocus()){
                presenter.onSeneBucksEntered(activity_checkout_payment_methods_senebucks_editTxt.text.toString())

                activity_checkout_payment_methods_senebucks_editTxt.clearFocus()
            }

            if (activity_checkout_payment_methods_senecash_editTxt.hasFocus()) {
                presenter.onSeneCashEntered(activity_checkout_payment_methods_senecash_editTxt.text.toString())

                activity_checkout_payment_methods_senecash_editTxt.clearFocus()
            }

            if (isPopUpShowed)
                goToPaymentOptionsActivity()
            else{
                Util.showDialogOKCancel(
                        this,
                        getString(R.string.confirmation),
                        getString(R.string.confirmation_text),
                        {
                            isPopUpShowed = true
                            goToPaymentOptionsActivity()
                        },
                        {
                            // do nothing
                        })
            }
        }

        findViewById<ImageView>(R.id.activity_checkout_btnBack).setOnClickListener { onBackPressed() }

        // The warning dialog appears every time the SeneBucks field gains focus. Losing focus
        // commits whatever text it holds.
        activity_checkout_payment_methods_senebucks_editTxt.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                Util.showDialogOk(this, getString(R.string.warning), getString(R.string.using_senebucks)) {
                    //do nothing
                }
            }
            else {
                presenter.onSeneBucksEntered(activity_checkout_payment_methods_senebucks_editTxt.text.toString())
            }

        }

        // SeneCash has no warning dialog and is only committed when the field loses focus.
        activity_checkout_payment_methods_senecash_editTxt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                presenter.onSeneCashEntered(activity_checkout_payment_methods_senecash_editTxt.text.toString())
            }
        }

        // Enter on SeneBucks only closes the keyboard and consumes the key down event. The value
        // is committed later, when the field loses focus or when one of the buttons is tapped.
        activity_checkout_payment_methods_senebucks_editTxt.setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                return@setOnKeyListener true
            }
            false
        }

        // Unlike SeneBucks, Enter on SeneCash commits the value at once and then closes the
        // keyboard.
        activity_checkout_payment_methods_senecash_editTxt.setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                presenter.onSeneCashEntered(activity_checkout_payment_methods_senecash_editTxt.text.toString())

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
                return@setOnKeyListener true
            }
            false
        }

        // Enter in the CVV field only closes the keyboard. The CVV is read when the order is
        // submitted.
        activity_checkout_payment_methods_card_details_cvv.setOnKeyListener { v, keyCode, event ->
            if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                return@setOnKeyListener true
            }
            false
        }

        // Registered before the presenter is created in onCreate, so any later setSignatureToggle
        // call from the presenter already goes through this listener.
        findViewById<SwitchCompat>(R.id.activity_checkout_shipping_option_signature_required_toggle)
                .setOnCheckedChangeListener(this)


        // The list uses the adapter field, so adapter.updateCart in updateCart changes what is
        // shown here. Nested scrolling is off for this list.
        findViewById<RecyclerView>(R.id.activity_checkout_order_details_recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.activity_checkout_order_details_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_checkout_order_details_recyclerView).isNestedScrollingEnabled = false
    }

    companion object {

        /**
         * The request code that tells onActivityResult a shipping option screen returned. The
         * other child screens use 0.
         */
        const val CHANGE_SHIPPING_OPTION = 200
        /**
         * The Intent extra key that onCreate checks for, public so that callers starting this
         * activity can set it.
         */
        const val IS_SIGNATURE_REQUIRED = "is_signature_required"
    }
}
