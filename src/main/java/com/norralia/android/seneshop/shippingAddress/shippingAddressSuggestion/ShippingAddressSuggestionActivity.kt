/*
 * Shows the address the user entered next to a suggested alternative, lets the user pick one, and
 * returns the outcome to the calling screen. onCreate reads a SuggestedAddressData parcel from the
 * launching intent and builds ShippingAddressSuggestionPresenter with it and with this activity as
 * its view. setupUI then routes taps on the two address areas and the save button to the
 * presenter. The ShippingAddressSuggestionView overrides fill the original and suggested text
 * fields, mark the chosen card, toggle a blocking spinner, show errors and finish with a result.
 */
package com.norralia.android.seneshop.shippingAddress.shippingAddressSuggestion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.SuggestedAddressData
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import kotlinx.android.synthetic.main.activity_shipping_address_suggestion.*

class ShippingAddressSuggestionActivity : AppCompatActivity(), ShippingAddressSuggestionView {

    companion object {
        /**
         * Intent extra key the launcher must use for the SuggestedAddressData parcel; onCreate
         * reads it with exactly this key.
         */
        const val SUGGESTED_ADDRESS_DATA = "suggested_address_data"
    }

    // Assigned in onCreate; any listener firing before that would throw
    // UninitializedPropertyAccessException.
    private lateinit var presenter: ShippingAddressSuggestionPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping_address_suggestion)

        // The !! makes onCreate throw NullPointerException when the intent has no parcel under
        // SUGGESTED_ADDRESS_DATA, so this screen cannot open without suggestion data.
        val suggestedAddressData = intent.getParcelableExtra<SuggestedAddressData>(SUGGESTED_ADDRESS_DATA)!!
        presenter = ShippingAddressSuggestionPresenter(this, suggestedAddressData)

        // Runs after setContentView so the synthetic view references resolve to the inflated
        // layout.
        setupUI()
    }

    //region View actions
    override fun setOriginalAddressLine1(line1: String) {
        // Each setter also forces the text colour to allBlack, replacing whatever colour the
        // layout gave the field before a value arrived.
        activity_shipping_address_suggestion_original_address_line_1.text = line1
        activity_shipping_address_suggestion_original_address_line_1.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setOriginalAddressLine2(line2: String) {
        activity_shipping_address_suggestion_original_address_line_2.text = line2
        activity_shipping_address_suggestion_original_address_line_2.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setOriginalAddressLine3(line3: String){
        activity_shipping_address_suggestion_original_address_line_3.text = line3
        activity_shipping_address_suggestion_original_address_line_3.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setOriginalAddressCity(city: String) {
        activity_shipping_address_suggestion_original_address_city.text = city
        activity_shipping_address_suggestion_original_address_city.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setOriginalAddressState(state: String) {
        activity_shipping_address_suggestion_original_address_state.text = state
        activity_shipping_address_suggestion_original_address_state.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setOriginalAddressZipcode(zipCode: String) {
        activity_shipping_address_suggestion_original_address_zipcode.text = zipCode
        activity_shipping_address_suggestion_original_address_zipcode.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setOriginalAddressCountry(country: String) {
        activity_shipping_address_suggestion_original_address_country.text = country
        activity_shipping_address_suggestion_original_address_country.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    // Suggested-address setters mirror the original ones field for field, with the same colour
    // override.
    override fun setSuggestedAddressLine1(line1: String) {
        activity_shipping_address_suggestion_suggested_address_line_1.text = line1
        activity_shipping_address_suggestion_suggested_address_line_1.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setSuggestedAddressLine2(line2: String) {
        activity_shipping_address_suggestion_suggested_address_line_2.text = line2
        activity_shipping_address_suggestion_suggested_address_line_2.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setSuggestedAddressLine3(line3: String){
        activity_shipping_address_suggestion_suggested_address_line_3.text = line3
        activity_shipping_address_suggestion_suggested_address_line_3.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setSuggestedAddressCity(city: String) {
        activity_shipping_address_suggestion_suggested_address_city.text = city
        activity_shipping_address_suggestion_suggested_address_city.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setSuggestedAddressState(state: String) {
        activity_shipping_address_suggestion_suggested_address_state.text = state
        activity_shipping_address_suggestion_suggested_address_state.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setSuggestedAddressZipcode(zipCode: String) {
        activity_shipping_address_suggestion_suggested_address_zipcode.text = zipCode
        activity_shipping_address_suggestion_suggested_address_zipcode.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    override fun setSuggestedAddressCountry(country: String) {
        activity_shipping_address_suggestion_suggested_address_country.text = country
        activity_shipping_address_suggestion_suggested_address_country.setTextColor(ContextCompat.getColor(this, R.color.allBlack))
    }

    // Both selection methods set the two flags to opposite values, so exactly one address card is
    // marked selected after either call.
    override fun setOriginalSelected() {
        activity_shipping_address_suggestion_original_address.isSelected = true
        activity_shipping_address_suggestion_suggested_address.isSelected = false
    }

    override fun setSuggestedSelected() {
        activity_shipping_address_suggestion_original_address.isSelected = false
        activity_shipping_address_suggestion_suggested_address.isSelected = true
    }

    override fun returnToShippingScreen() {
        // Result carries an empty Intent, so the caller gets RESULT_OK with no extras, unlike
        // returnToPaymentScreen, which adds a billing address.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun returnToPaymentScreen(billingAddress: ShippingAddress) {
        val intent = Intent()
        // The caller must read this literal key; putExtra only accepts ShippingAddress here
        // because it is Parcelable or Serializable.
        intent.putExtra("billing_address", billingAddress)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showErrorMessage() {
        // The error text is always the make_a_selection string; no detail is passed in.
        val message = getString(R.string.make_a_selection)
        Util.showErrorMessage(this,message)
    }
    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this,error)
    }
    override fun showSpinner() {
        loading_spinner_container.visibility = View.VISIBLE
        // FLAG_NOT_TOUCHABLE makes the window ignore all touches while the spinner shows, which
        // blocks repeat taps on save or the address areas.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun hideSpinner() {
        // hideSpinner must clear the flag; otherwise the screen stays unresponsive even after the
        // spinner is gone.
        loading_spinner_container.visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
    //endregion

    private fun setupUI() {
        // Taps go straight to the presenter, which decides selection; the view changes only when a
        // view method is called back.
        activity_shipping_address_suggestion_original_address_clickable_area.setOnClickListener { presenter.selectedOriginalAddress() }
        activity_shipping_address_suggestion_suggested_address_clickable_area.setOnClickListener { presenter.selectedSuggestedAddress() }
        activity_shipping_address_suggestion_btnSave.setOnClickListener { presenter.saveAddress() }
        // Back uses the normal back handling without setResult, so the caller receives
        // RESULT_CANCELED unless a result was already set.
        activity_shipping_address_suggestion_btnBack.setOnClickListener { onBackPressed() }
    }
}
