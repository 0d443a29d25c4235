/*
 * Runs the screen that adds or edits a payment card's billing address. The init block shows fields
 * for the current country and loads its region list. prePopulateFields switches to edit mode and
 * fills the form from a saved card. savePaymentCard checks the required fields, builds the card
 * and calls startCapture. startCapture sends the billing address, the cart's shipping address and
 * the amount due, opens the returned URL in a web view and keeps a temporary card built from the
 * response. addPaymentCard posts a card and replaces SeneCart.paymentCards with the server's list;
 * each network step runs in a GlobalScope coroutine on Dispatchers.Main.
 */
package com.norralia.android.seneshop.paymentOptions.addPaymentOption

import android.util.Log

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.models.shoppingCart.PayloadCarViewModel
import com.norralia.android.seneshop.models.shoppingCart.PayloadMethodViewModel
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.network.SeneClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * isSelected decides whether addPaymentCard also sets the returned card on the shopping cart and
 * validates the cart.
 */
class AddPaymentOptionPresenter(private val view: AddPaymentOptionView, private val isSelected: Boolean) {
    /**
     * Only prePopulateFields sets this; savePaymentCard reads it to choose between copying a saved
     * card and building a new one.
     */
    private var isEditMode: Boolean = false
    /**
     * Only savePaymentCard assigns this, so calling updateBillingAddress before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var newPaymentCard: CreditCartPayment
    /**
     * Index into SeneCart.paymentCards when editing, and into the returned card list in
     * addPaymentCard; it stays 0 unless prePopulateFields sets it.
     */
    var paymentPosition: Int = 0
    private val TAG = AddPaymentOptionPresenter::class.java.simpleName

    init {
        // Only "CA" and "AU" get extra fields; any other country code keeps the default layout.
        if (SeneCart.currentCountry == "CA") {
            view.showCanadaFields()
        } else if (SeneCart.currentCountry == "AU") {
            view.showAustraliaFields()
        }
        // The region request runs on the IO dispatcher and the view is updated back on Main; each
        // entry becomes "code - name", the form that onStateSelected splits.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val regions = withContext(Dispatchers.IO) {
                    SeneClient.seneApi.getRegions(SeneCart.currentCountry)
                }
                view.setRegionList(regions.map { "${it.code} - ${it.name}" }.toTypedArray())
            } catch (e: Exception) {
                Log.e(TAG, "[getRegions] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
            }
        }
    }

    /**
     * position must be a valid index into SeneCart.paymentCards; null address parts are shown as
     * empty strings.
     */
    fun prePopulateFields(position: Int) {
        view.setEditMode()
        isEditMode = true
        paymentPosition = position
        SeneCart.paymentCards[position].billingAddress.apply {
            view.setAddressLine1(addressLine1 ?: "")
            view.setAddressLine2(addressLine2 ?: "")
            view.setCity(locality ?: "")
            view.setState(region ?: "")
            view.setZipCode(postalCode ?: "")
        }
    }

    /**
     * Every required field is checked before returning, so all errors show at once; addressLine2
     * may be empty. For example, an empty city and zip show two errors and send no request.
     */
    fun savePaymentCard(addressLine1: String, addressLine2: String, city: String,
                        state: String, zip: String) {
        view.clearErrors()
        var isValid = true
        if (addressLine1.isEmpty()) {
            view.showAddressLine1Error()
            isValid = false
        }
        if (city.isEmpty()) {
            view.showCityError()
            isValid = false
        }
        if (state.isEmpty()) {
            view.showStateError()
            isValid = false
        }
        if (zip.isEmpty()) {
            view.showZipCodeError()
            isValid = false
        }
        if (!isValid) {
            return
        }
        if (isEditMode) {
            // In edit mode the address is written onto a copy of the card taken from
            // SeneCart.paymentCards, so the saved card changes only when the server's list replaces it.
            newPaymentCard = SeneCart.paymentCards[paymentPosition].let { it.copy(billingAddress = it.billingAddress.copy()) }
            newPaymentCard.billingAddress.apply {
                this.addressLine1 = addressLine1
                this.addressLine2 = addressLine2
                this.locality = city
                this.region = state
                this.postalCode = zip
            }
        } else {
            // A new card takes the form values plus the distributor's country code and the user's
            // first and last name.
            newPaymentCard = CreditCartPayment(
                addressLine1 = addressLine1,
                addressLine2 = addressLine2,
                city = city,
                state = state,
                zipCode = zip,
                countryCode = SeneCart.distributor.countryCode,
                firstName = SeneCart.user.firstName,
                lastName = SeneCart.user.lastName
            )
        }
        // The spinner is hidden again only on an error path; on success the view leaves for the
        // list instead.
        view.showSpinner()
        validateBillingAddress(newPaymentCard)
    }

    /**
     * Checking copies the cart's shipping address into the form, with nulls as empty strings;
     * unchecking clears all five fields, including anything the user typed.
     */
    fun onSameAddressToggled(isChecked: Boolean) {
        if (isChecked) {
            SeneCart.shoppingCart.shippingAddress.apply {
                view.setAddressLine1(addressLine1 ?: "")
                view.setAddressLine2(addressLine2 ?: "")
                view.setCity(locality ?: "")
                view.setState(region ?: "")
                view.setZipCode(postalCode ?: "")
            }
        } else {
            view.apply {
                setAddressLine1("")
                setAddressLine2("")
                setCity("")
                setState("")
                setZipCode("")
            }
        }
    }

    fun onStateSelected(state: String) {
        // Keeps only the code before the first " - ", so "ON - Ontario" sets the state to "ON".
        view.setState(state.split(" - ")[0])
    }

    /**
     * Replaces the whole billing address on the card that savePaymentCard last built, then starts
     * the capture again.
     */
    fun updateBillingAddress(billingAddress: ShippingAddress) {
        view.showSpinner()
        newPaymentCard.billingAddress = billingAddress
        startCapture(newPaymentCard)
    }

    private fun validateBillingAddress(newPaymentCard: CreditCartPayment) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                startCapture(newPaymentCard)
            } catch (e: Exception) {
                Log.e(TAG, "[validateShippingAddress] onError=" + e.localizedMessage)
                view.hideSpinner()
                view.showNetworkErrorMessage(e)
            }
        }
    }

    /**
     * Builds a payload whose billing copy sets email, phone and shipBusinessName to null, while
     * the shipping copy keeps all of them. The amount is the remaining balance minus
     * SeneCart.seneCashEntered, for example 50.00 minus 10.00 gives 40.00, and it is passed both
     * inside the method model and at the top level.
     */
    fun startCapture(creditCartPayment: CreditCartPayment) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val billing = creditCartPayment.billingAddress
                val shipping = SeneCart.shoppingCart.shippingAddress
                val newPayload = PayloadCarViewModel(
                    PayloadMethodViewModel(
                        creditCartPayment.savePayment,
                        "https://mobileorders.example/",
                        null,
                        null,
                        null,
                        true,
                        SeneCart.user.firstName,
                        SeneCart.user.lastName,
                        ShippingAddress(
                            addressLine1 = billing.addressLine1,
                            addressLine2 = billing.addressLine2,
                            addressLine3 = billing.addressLine3,
                            classification = billing.classification,
                            country = billing.country,
                            createDate = billing.createDate,
                            email = null,
                            id = billing.id,
                            locality = billing.locality,
                            name = billing.name,
                            phone = null,
                            postalCode = billing.postalCode,
                            region = billing.region,
                            shipBusinessName = null
                        ),
                        ShippingAddress(
                            addressLine1 = shipping.addressLine1,
                            addressLine2 = shipping.addressLine2,
                            addressLine3 = shipping.addressLine3,
                            classification = shipping.classification,
                            country = shipping.country,
                            createDate = shipping.createDate,
                            email = shipping.email,
                            id = shipping.id,
                            locality = shipping.locality,
                            name = shipping.name,
                            phone = shipping.phone,
                            postalCode = shipping.postalCode,
                            region = shipping.region,
                            shipBusinessName = shipping.shipBusinessName
                        ),
                        SeneCart.shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered),
                        null
                    ),
                    "en",
                    SeneCart.shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered)
                )
                val startCaptureResponse = CartInteractor.startCapture(newPayload)
                // On a server error the message is shown, the spinner is hidden and nothing
                // further runs, so paymentCardTemp keeps its previous value.
                if (startCaptureResponse.error != null) {
                    view.showErrorMessage(startCaptureResponse.error!!)
                    view.hideSpinner()
                    return@launch
                }
                view.showWebView(startCaptureResponse.navigateUrl)
                // Only the first returned address line is kept, an empty list gives "", and
                // addressLine2 is always blank on the temporary card.
                val addressLines = startCaptureResponse.paymentInfo.billingAddress.addressLines
                SeneCart.paymentCardTemp = CreditCartPayment(
                        addressLine1 = if (addressLines.isNotEmpty()) addressLines[0] else "",
                        addressLine2 = "",
                        city = startCaptureResponse.paymentInfo.billingAddress.locality,
                        state = startCaptureResponse.paymentInfo.billingAddress.region,
                        zipCode = startCaptureResponse.paymentInfo.billingAddress.postalCode,
                        countryCode = startCaptureResponse.paymentInfo.billingAddress.country,
                        firstName = SeneCart.user.firstName,
                        lastName = SeneCart.user.lastName
                    )
                // The view returns to the list right after opening the web view, with the
                // temporary card stored in SeneCart.paymentCardTemp.
                view.returnToList()
            } catch (e: Exception) {
                Log.e(TAG, "[addPaymentCard] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    /**
     * Posts the card and, on success, replaces SeneCart.paymentCards with the server's list; an
     * error response hides the spinner and leaves the stored cards unchanged.
     */
    fun addPaymentCard(paymentCard: CreditCartPayment) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val paymentResponse = CartInteractor.addPaymentCard(paymentCard)
                if (paymentResponse.error != null) {
                    view.showErrorMessage(paymentResponse.error!!)
                    view.hideSpinner()
                    return@launch
                }
                if (isSelected) {
                    // paymentPosition indexes the returned list, so for a new card this picks
                    // index 0 unless prePopulateFields changed it. The cart gets its card and is
                    // validated before the stored list is replaced.
                    SeneCart.shoppingCart.setPaymentCard(paymentResponse.creditCardViewModels[paymentPosition])
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                    SeneCart.paymentCards = paymentResponse.creditCardViewModels
                    view.returnToList()
                } else {
                    SeneCart.paymentCards = paymentResponse.creditCardViewModels
                    view.returnToList()
                }
            } catch (e: Exception) {
                Log.e(TAG, "[addPaymentCard] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }
}
