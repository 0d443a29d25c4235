/*
 * Shows a form for the billing address of a payment card, prefilled from the cart's shipping
 * address and driven by an AddPaymentOptionPresenter that calls back through the
 * AddPaymentOptionView methods. onCreate builds the presenter and wires the listeners in setupUI,
 * then lets the presenter overwrite the fields when an existing option is being edited. Save hands
 * the raw field text to the presenter, which answers through the error, suggestion, dialog,
 * web-view and spinner callbacks. Results from the suggestion and web confirmation screens return
 * through onActivityResult as a new billing address for the presenter. Back and Cancel either pop
 * this screen or jump to checkout, depending on the no-payment-options extra.
 */
package com.norralia.android.seneshop.paymentOptions.addPaymentOption

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.checkout.CheckoutActivity
import com.norralia.android.seneshop.models.SuggestedAddressData
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.paymentOptions.webConfirmation.WebConfirmationActivity
import com.norralia.android.seneshop.shippingAddress.shippingAddressSuggestion.ShippingAddressSuggestionActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

/**
 * Activity acting as the view for AddPaymentOptionPresenter. It also forwards checkbox changes to
 * the presenter as the same-address toggle.
 */
class AddPaymentOptionActivity : AppCompatActivity(), AddPaymentOptionView,  CompoundButton.OnCheckedChangeListener {


    /**
     * Intent extra keys: NO_PAYMENT_OPTIONS is read from the launching intent, WEB_URL is sent to
     * the web confirmation screen, and BILLING_ADDRESS is read from returned results.
     */
    companion object {
        const val BILLING_ADDRESS = "billing_address"
        const val NO_PAYMENT_OPTIONS = "no_payment_options"
        const val WEB_URL = "web_url"
    }

    private lateinit var presenter: AddPaymentOptionPresenter
    /**
     * Filled only by setRegionList; the state picker reads it on tap, so the presenter must supply
     * it before the user opens the picker.
     */
    private lateinit var regionStrings: Array<String>
    /**
     * String resource id used as the region picker's title; showCanadaFields switches it to the
     * province wording, and no other method changes it.
     */
    private var selectStateText = R.string.select_state
    /**
     * setupUI's click lambdas read this field when clicked, not when they are registered, so the
     * value set later in onCreate still takes effect.
     */
    private var noPaymentOptions: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_payment_option)

        // Defaults to false when the launching intent has no such extra.
        val isCurrentlySelected: Boolean = if (intent.hasExtra("is_currently_selected")) {
            intent.getBooleanExtra("is_currently_selected", false)
        } else {
            false
        }

        // The presenter must exist before prePopulateFields is called below.
        presenter = AddPaymentOptionPresenter(this, isCurrentlySelected)

        // setupUI fills the fields from the cart's shipping address, so it runs before
        // prePopulateFields puts the card's billing address in them.
        setupUI()

        // The index is passed on only when the extra is present, so a new option keeps the
        // shipping-address values that setupUI put in the fields.
        if (intent.hasExtra("payment_option_position")) {
            presenter.prePopulateFields(intent.getIntExtra("payment_option_position", 0))
        }

        if (intent.hasExtra(NO_PAYMENT_OPTIONS)) {
            noPaymentOptions = intent.getBooleanExtra(NO_PAYMENT_OPTIONS, false)
        }
    }

    /**
     * Both sub-screens are started with request code 0, and the code is not checked, so any OK
     * result that carries data is read for its BILLING_ADDRESS extra and given to the presenter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val billingAddress: ShippingAddress? = data.getParcelableExtra(BILLING_ADDRESS)
                presenter.updateBillingAddress(billingAddress!!)
            }
        }
    }

    /**
     * Reports success to the caller with an empty result intent, then closes this screen.
     */
    override fun returnToList() {
        val intent = Intent()
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    override fun clearErrors() {
        findViewById<TextView>(R.id.activity_add_payment_option_addressError).visibility = View.GONE
        findViewById<TextView>(R.id.activity_add_payment_option_cityError).visibility = View.GONE
        findViewById<TextView>(R.id.activity_add_payment_option_stateError).visibility = View.GONE
        findViewById<TextView>(R.id.activity_add_payment_option_zipError).visibility = View.GONE
    }

    override fun setEditMode() {
        findViewById<TextView>(R.id.activity_add_payment_option_titleText).text = getString(R.string.edit_payment_option)
    }

    override fun setRegionList(regions: Array<String>) {
        regionStrings = regions
    }

    override fun setAddressLine1(line1: String) {
        findViewById<EditText>(R.id.activity_add_payment_option_address1Field).setText(line1)
    }

    override fun showAddressLine1Error() {
        // Each show-error method writes "* " followed by the required-field string into its label
        // and then makes the label visible.
        findViewById<TextView>(R.id.activity_add_payment_option_addressError).text =  "* ${getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_payment_option_addressError).visibility = View.VISIBLE
    }

    override fun setAddressLine2(line2: String) {
        findViewById<EditText>(R.id.activity_add_payment_option_address2Field).setText(line2)
    }

    override fun setCity(city: String) {
        findViewById<EditText>(R.id.activity_add_payment_option_cityField).setText(city)
    }

    override fun showCityError() {
        findViewById<TextView>(R.id.activity_add_payment_option_cityError).text =  "* ${getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_payment_option_cityError).visibility = View.VISIBLE
    }

    /**
     * The state is a TextView filled from the picker dialog rather than typed by the user.
     */
    override fun setState(state: String) {
        findViewById<TextView>(R.id.activity_add_payment_option_stateField).text = state
    }

    override fun showStateError() {
        findViewById<TextView>(R.id.activity_add_payment_option_stateError).text =  "* ${getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_payment_option_stateError).visibility = View.VISIBLE
    }

    override fun setZipCode(zipCode: String) {
        findViewById<EditText>(R.id.activity_add_payment_option_zipField).setText(zipCode)
    }

    override fun showZipCodeError() {
        findViewById<TextView>(R.id.activity_add_payment_option_zipError).text =  "* ${getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_payment_option_zipError).visibility = View.VISIBLE
    }

    /**
     * The chosen address comes back through onActivityResult.
     */
    override fun showSuggestionsPage(data: SuggestedAddressData) {
        val intent = Intent(this, ShippingAddressSuggestionActivity::class.java)
        intent.putExtra("suggested_address_data", data)
        startActivityForResult(intent, 0)
    }

    /**
     * Relabels city, state and zip for Canada and changes the picker title, so later picker
     * openings ask for a province.
     */
    override fun showCanadaFields() {
        findViewById<TextView>(R.id.activity_add_payment_option_cityText).text = getString(R.string.municipality)
        findViewById<EditText>(R.id.activity_add_payment_option_cityField).hint = getString(R.string.enter_municipality)
        findViewById<TextView>(R.id.activity_add_payment_option_stateText).text = getString(R.string.province)
        findViewById<TextView>(R.id.activity_add_payment_option_stateField).hint = getString(R.string.select_province)
        findViewById<TextView>(R.id.activity_add_payment_option_zipText).text = getString(R.string.postal_code)
        findViewById<EditText>(R.id.activity_add_payment_option_zipField).hint = getString(R.string.enter_postal_code)

        selectStateText = R.string.select_province
    }

    /**
     * Relabels only city and zip; the state label, its hint and the picker title stay as they
     * were.
     */
    override fun showAustraliaFields() {
        findViewById<TextView>(R.id.activity_add_payment_option_cityText).text = getString(R.string.suburb)
        findViewById<EditText>(R.id.activity_add_payment_option_cityField).hint = getString(R.string.enter_suburb)
        findViewById<TextView>(R.id.activity_add_payment_option_zipText).text = getString(R.string.postal_code)
        findViewById<EditText>(R.id.activity_add_payment_option_zipField).hint = getString(R.string.enter_postal_code)
    }

    override fun showErrorMessage(message: String) {
        Util.showErrorMessage(this, message)
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    /**
     * OK starts capture of this card with the address as entered; Cancel does nothing, leaving the
     * form open for edits.
     */
    override fun showInvalidAddressDialog(paymentCard: CreditCartPayment) {
        Util.showDialogOKCancel(this,
            getString(R.string.warning),
            getString(R.string.address_entered_invalid),
            { presenter.startCapture(paymentCard) },
            {  }

        )
    }

    /**
     * The confirmation screen's result also comes back through onActivityResult with request code
     * 0.
     */
    override fun showWebView(url: String) {
        val intent = Intent(this, WebConfirmationActivity::class.java)
        intent.putExtra(WEB_URL, url)
        startActivityForResult(intent, 0)

    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while the spinner shows, which stops
     * repeat taps on Save.
     */
    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

    }

    /**
     * Clearing the flag here is what makes the window respond to touches again after a showSpinner
     * call.
     */
    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }


    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        presenter.onSameAddressToggled(isChecked)
    }

    private fun setupUI() {
        // Back and Cancel behave the same way, both going through handleBack.
        findViewById<ImageView>(R.id.activity_add_payment_option_btnBack).setOnClickListener { handleBack(noPaymentOptions) }
        findViewById<TextView>(R.id.activity_add_payment_option_btnCancel).setOnClickListener { handleBack(noPaymentOptions) }

        findViewById<TextView>(R.id.activity_add_payment_option_btnSave).setOnClickListener {
            //Close keyboard
            val view = this.currentFocus
            if(view != null) {
                // The cast is nullable, so if the service does not come back as an
                // InputMethodManager, the keyboard is simply left open.
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(view.windowToken, 0)
            }

            presenter.savePaymentCard(
                findViewById<EditText>(R.id.activity_add_payment_option_address1Field).text.toString(),
                findViewById<EditText>(R.id.activity_add_payment_option_address2Field).text.toString(),
                findViewById<EditText>(R.id.activity_add_payment_option_cityField).text.toString(),
                findViewById<TextView>(R.id.activity_add_payment_option_stateField).text.toString(),
                findViewById<EditText>(R.id.activity_add_payment_option_zipField).text.toString())
        }

        // Builds the picker each time it is tapped, so it always uses the current title resource
        // and region list.
        findViewById<TextView>(R.id.activity_add_payment_option_stateField).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(selectStateText))

            // The presenter receives the chosen region name, not its index.
            builder.setItems(regionStrings) { dialog, which ->
                presenter.onStateSelected((regionStrings[which]))
            }
            builder.show()
        }

        //Close keyboard
        findViewById<EditText>(R.id.activity_add_payment_option_address1Field).setOnKeyListener { v, keyCode, event->
            if (event.action == KeyEvent.ACTION_DOWN)
                // Only an Enter key-down hides the keyboard, and it returns true so the event is
                // consumed. Key-up events and every other key return false, letting normal key
                // handling go on.
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                        true
                    }
                    else -> false
                }
            else
                false
        }

        //Close keyboard
        findViewById<EditText>(R.id.activity_add_payment_option_address2Field).setOnKeyListener { v, keyCode, event->
            if (event.action == KeyEvent.ACTION_DOWN)
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                        true
                    }
                    else -> false
                }
            else
                false
        }

        //Close keyboard
        findViewById<EditText>(R.id.activity_add_payment_option_cityField).setOnKeyListener { v, keyCode, event->
            if (event.action == KeyEvent.ACTION_DOWN)
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                        true
                    }
                    else -> false
                }
            else
                false
        }

        //Close keyboard
        findViewById<EditText>(R.id.activity_add_payment_option_zipField).setOnKeyListener { v, keyCode, event->
            if (event.action == KeyEvent.ACTION_DOWN)
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(v.windowToken, 0)
                        true
                    }
                    else -> false
                }
            else
                false
        }

        // Prefills the form from the cart's shipping address, leaving a field as it is when that
        // part is null. Because this runs before prePopulateFields, an edited option's own address
        // replaces these values.
        SeneCart.shoppingCart.shippingAddress.addressLine1?.let {
            findViewById<EditText>(R.id.activity_add_payment_option_address1Field).setText(it) }

        SeneCart.shoppingCart.shippingAddress.addressLine2?.let {
            findViewById<EditText>(R.id.activity_add_payment_option_address2Field).setText(it) }

        SeneCart.shoppingCart.shippingAddress.locality?.let {
            findViewById<EditText>(R.id.activity_add_payment_option_cityField).setText(it) }

        SeneCart.shoppingCart.shippingAddress.postalCode?.let {
            findViewById<EditText>(R.id.activity_add_payment_option_zipField).setText(it) }

        SeneCart.shoppingCart.shippingAddress.region?.let {
            findViewById<TextView>(R.id.activity_add_payment_option_stateField).text = it }
    }

    /**
     * With payment options present, this acts like the system Back. With none, it opens
     * CheckoutActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes every activity above an
     * existing checkout in the task, this screen included.
     */
    private fun handleBack(noPaymentOptions: Boolean) {
        if(!noPaymentOptions) {
            onBackPressed()
        } else {
            val intent = Intent(this, CheckoutActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
    }
}
