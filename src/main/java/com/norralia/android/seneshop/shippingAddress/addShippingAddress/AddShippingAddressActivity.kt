/*
 * Screen for entering a new shipping address or editing an existing one, working as the passive
 * view that a presenter drives. onCreate creates the presenter with this activity, asks it to
 * prefill the fields when a position extra is present, and then attaches the listeners. Tapping
 * save hides the keyboard and passes every field to the presenter as text. The presenter answers
 * through the setters, error labels, spinner, invalid-address dialog or suggestion screen. The
 * presenter supplies the region list that backs the state picker, and selectStateText sets that
 * picker's title.
 */
package com.norralia.android.seneshop.shippingAddress.addShippingAddress

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.SuggestedAddressData
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.shippingAddress.shippingAddressSuggestion.ShippingAddressSuggestionActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showDialogOKCancel
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class AddShippingAddressActivity : AppCompatActivity(), AddShippingAddressView {
    /**
     * Created first in onCreate, before any listener is attached. Every click handler and dialog
     * callback calls into it.
     */
    private lateinit var presenter: AddShippingAddressPresenter
    /**
     * Filled only by setRegionList. It must be set before the state field is tapped, because the
     * click handler reads it and an unset lateinit throws.
     */
    private lateinit var regionStrings: Array<String>
    /**
     * Resource id for the state picker's title. It starts as the state prompt, and
     * showCanadaFields switches it to the province prompt. Nothing in this activity switches it
     * back.
     */
    private var selectStateText = R.string.select_state

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_shipping_address)

        // The presenter gets this activity as its view, so the prefill call below can reach the
        // setters.
        presenter = AddShippingAddressPresenter(this)

        // The extra's presence marks edit mode. Because the extra is checked first, the default of
        // 0 is never used.
        if (intent.hasExtra("shipping_address_position")) {
            presenter.prePopulateFields(intent.getIntExtra("shipping_address_position", 0))
        }

        // Whether the address being edited is the currently selected one. An absent extra counts
        // as false.
        val selected = if (intent.hasExtra("is_currently_selected")) intent.getBooleanExtra("is_currently_selected", false) else false

        // setupUI captures isSelected in the save listener, so the value is fixed for the life of
        // this screen.
        setupUI(selected)

    }

    /**
     * The suggestion screen is the only one this activity starts for a result. Any RESULT_OK
     * therefore closes this screen as well, without checking requestCode. Other results leave the
     * form open for more edits.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            returnToList()
        }
    }

    /**
     * Sends back an empty intent with RESULT_OK, so the caller learns only that something was
     * saved, not which address.
     */
    override fun returnToList() {
        val result = Intent()
        this.setResult(Activity.RESULT_OK, result)
        finish()
    }

    /**
     * Only the title changes. The field contents come from the separate setters.
     */
    override fun setEditMode() {
        findViewById<TextView>(R.id.activity_add_shipping_address_titleText).text = getString(R.string.edit_shipping_address)
    }

    override fun setRegionList(regions: Array<String>) {
        regionStrings = regions
    }

    override fun setNameField(name: String) {
        findViewById<EditText>(R.id.activity_add_shipping_address_nameField).setText(name)
    }

    override fun setAddressLine1Field(addressLine1: String) {
        findViewById<EditText>(R.id.activity_add_shipping_address_address1Field).setText(addressLine1)
    }

    override fun setAddressLine2Field(addressLine2: String) {
        findViewById<EditText>(R.id.activity_add_shipping_address_address2Field).setText(addressLine2)
    }

    override fun setCityField(city: String) {
        findViewById<EditText>(R.id.activity_add_shipping_address_cityField).setText(city)
    }

    /**
     * State and country are TextViews, not EditTexts. State is chosen from the picker dialog, and
     * country is written only through this view interface.
     */
    override fun setStateField(state: String) {
        findViewById<TextView>(R.id.activity_add_shipping_address_stateField).text = state
    }

    override fun setZipField(zip: String) {
        findViewById<EditText>(R.id.activity_add_shipping_address_zipField).setText(zip)
    }

    override fun setCountryField(country: String) {
        findViewById<TextView>(R.id.activity_add_shipping_address_countryField).text = country
    }

    override fun clearErrors() {
        findViewById<TextView>(R.id.activity_add_shipping_address_nameError).visibility = View.GONE
        findViewById<TextView>(R.id.activity_add_shipping_address_addressError).visibility = View.GONE
        findViewById<TextView>(R.id.activity_add_shipping_address_cityError).visibility = View.GONE
        findViewById<TextView>(R.id.activity_add_shipping_address_stateError).visibility = View.GONE
        findViewById<TextView>(R.id.activity_add_shipping_address_zipError).visibility = View.GONE
    }

    /**
     * Each show...Error method sets the same required-field text with an asterisk prefix, "* "
     * followed by the localized message, and then makes the label visible.
     */
    override fun showNameFieldError() {
        findViewById<TextView>(R.id.activity_add_shipping_address_nameError).text = "* ${this.getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_shipping_address_nameError).visibility = View.VISIBLE
    }

    override fun showAddressFieldError() {
        findViewById<TextView>(R.id.activity_add_shipping_address_addressError).text = "* ${this.getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_shipping_address_addressError).visibility = View.VISIBLE
    }

    override fun showCityFieldError() {
        findViewById<TextView>(R.id.activity_add_shipping_address_cityError).text = "* ${this.getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_shipping_address_cityError).visibility = View.VISIBLE
    }

    override fun showStateFieldError() {
        findViewById<TextView>(R.id.activity_add_shipping_address_stateError).text = "* ${this.getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_shipping_address_stateError).visibility = View.VISIBLE
    }

    override fun showZipFieldError() {
        findViewById<TextView>(R.id.activity_add_shipping_address_zipError).text = "* ${this.getString(R.string.field_is_required)}"
        findViewById<TextView>(R.id.activity_add_shipping_address_zipError).visibility = View.VISIBLE
    }

    /**
     * Request code 0 links this to onActivityResult. If the suggestion screen returns RESULT_OK,
     * this screen finishes too.
     */
    override fun showSuggestionsPage(data: SuggestedAddressData) {
        val intent = Intent(this, ShippingAddressSuggestionActivity::class.java)
        intent.putExtra("suggested_address_data", data)
        startActivityForResult(intent, 0)
    }

    /**
     * OK sends the unchanged address and selection flag to presenter.addShippingAddress. Cancel
     * runs an empty lambda, so the form stays open for corrections.
     */
    override fun showInvalidAddressDialog(newShippingAddress: ShippingAddress, isSelected: Boolean) {
        val title = this.getString(R.string.warning)
        val message = this.getString(R.string.address_entered_invalid)

        Util.showDialogOKCancel(this, title, message, { presenter.addShippingAddress(newShippingAddress, isSelected) }, {})
    }

    /**
     * Relabels city, state and zip for the Canada layout and changes the picker title. There is no
     * method here that restores the default labels.
     */
    override fun showCanadaFields() {
        findViewById<TextView>(R.id.activity_add_shipping_address_cityText).text = getString(R.string.municipality)
        findViewById<EditText>(R.id.activity_add_shipping_address_cityField).hint = getString(R.string.enter_municipality)
        findViewById<TextView>(R.id.activity_add_shipping_address_stateText).text = getString(R.string.province)
        findViewById<TextView>(R.id.activity_add_shipping_address_stateField).hint = getString(R.string.select_province)
        findViewById<TextView>(R.id.activity_add_shipping_address_zipText).text = getString(R.string.postal_code)
        findViewById<EditText>(R.id.activity_add_shipping_address_zipField).hint = getString(R.string.enter_postal_code)

        selectStateText = R.string.select_province
    }

    /**
     * Unlike the Canada layout, this keeps the state label, its hint and the picker title as they
     * were.
     */
    override fun showAustraliaFields() {
        findViewById<TextView>(R.id.activity_add_shipping_address_cityText).text = getString(R.string.suburb)
        findViewById<EditText>(R.id.activity_add_shipping_address_cityField).hint = getString(R.string.enter_suburb)
        findViewById<TextView>(R.id.activity_add_shipping_address_zipText).text = getString(R.string.postal_code)
        findViewById<EditText>(R.id.activity_add_shipping_address_zipField).hint = getString(R.string.enter_postal_code)
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches while loading. hideSpinner must clear the
     * flag, or the screen stays unresponsive.
     */
    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    /**
     * Clears only the touch-blocking flag. Calling it when no spinner is showing just hides an
     * already hidden container.
     */
    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun setupUI(isSelected: Boolean) {
        findViewById<ImageView>(R.id.activity_add_shipping_address_btnBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.activity_add_shipping_address_btnCancel).setOnClickListener { onBackPressed() }
        // Hides the soft keyboard first, but only if some view has focus. The field values are
        // then read at tap time, not cached.
        findViewById<TextView>(R.id.activity_add_shipping_address_btnSave).setOnClickListener {
            val view = this.currentFocus
            view?.let {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
            }

            presenter.saveAddress(findViewById<EditText>(R.id.activity_add_shipping_address_nameField).text.toString(),
                    findViewById<EditText>(R.id.activity_add_shipping_address_address1Field).text.toString(),
                    findViewById<EditText>(R.id.activity_add_shipping_address_address2Field).text.toString(),
                    findViewById<EditText>(R.id.activity_add_shipping_address_cityField).text.toString(),
                    findViewById<TextView>(R.id.activity_add_shipping_address_stateField).text.toString(),
                    findViewById<EditText>(R.id.activity_add_shipping_address_zipField).text.toString(),
                    findViewById<TextView>(R.id.activity_add_shipping_address_countryField).text.toString(),
                    isSelected
            )
        }
        // Builds a new list dialog on every tap, using the current regionStrings and title
        // resource.
        findViewById<TextView>(R.id.activity_add_shipping_address_stateField).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(this.getString(selectStateText))

            // which is the index of the tapped row, so tapping the third row passes
            // regionStrings[2]. The presenter, not this handler, updates the field through
            // setStateField.
            builder.setItems(regionStrings) { _, which ->
                presenter.onStateSelected(regionStrings[which])
            }

            builder.show()
        }

        // Pressing enter in a field only dismisses the keyboard
        findViewById<EditText>(R.id.activity_add_shipping_address_nameField).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                // Returning true consumes the enter key-down, so no newline is inserted. Key-ups
                // and all other keys return false and are handled normally.
                true
            } else {
                false
            }
        }
        // Same enter-key handling as the name field.
        findViewById<EditText>(R.id.activity_add_shipping_address_address1Field).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.activity_add_shipping_address_address2Field).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.activity_add_shipping_address_cityField).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                true
            } else {
                false
            }
        }
        // The zip field gets the same handling. State and country are TextViews and have no key
        // listener.
        findViewById<EditText>(R.id.activity_add_shipping_address_zipField).setOnKeyListener { view, keyCode, keyEvent ->
            if (keyEvent.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
                true
            } else {
                false
            }
        }
    }
}
