/*
 * Drives a checkout screen. It reads cart totals, balances and card details from the shared
 * SeneCart state, writes formatted values into CheckoutView, and sends each user edit back through
 * CartInteractor for validation before redisplaying. Network work runs in GlobalScope coroutines
 * on the main dispatcher, and the user-triggered calls show a spinner first and report failures
 * through showNetworkErrorMessage. The presenter holds its own shoppingCart reference and replaces
 * it with each validated cart, while the SeneCash the user types is kept only in
 * SeneCart.seneCashEntered and subtracted from remainingBalance wherever an amount to pay is
 * shown. Construction resets that figure and loads balances, updateFields renders the form, and
 * submitOrder checks the shop status, revalidates and submits.
 */
package com.norralia.android.seneshop.checkout

import android.util.Log

import com.google.gson.Gson
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.SubmitOrderResponse
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart
import com.norralia.android.seneshop.network.LoginClient
import com.norralia.android.seneshop.network.responseBody.ShopStatusBody
import com.norralia.android.seneshop.utilities.DateTimeUtil
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

/**
 * Building the presenter starts the balance load at once, so the view must be ready to take calls
 * when the presenter is created.
 */
class CheckoutPresenter(private val view: CheckoutView) {
    private val TAG = CheckoutPresenter::class.java.simpleName
    /**
     * Starts as the shared cart and is then reassigned from validation results, or re-read from
     * SeneCart.shoppingCart in updateFields.
     */
    private var shoppingCart: ShoppingCart = SeneCart.shoppingCart
    /**
     * Computed once at construction, so a later change of SeneCart.currentCountry does not affect
     * this presenter.
     */
    private val isCanadaOrAustralia = SeneCart.currentCountry == "CA" || SeneCart.currentCountry == "AU"

    init {
        // Clears any SeneCash figure left from an earlier checkout, so every amount computed below
        // starts with nothing entered.
        SeneCart.seneCashEntered = BigDecimal.ZERO

        if (isCanadaOrAustralia) {
            // For these two countries the single tax line is hidden, and updateFields shows either
            // HST or the GST and PST lines instead.
            view.hideDefaultTax()
        }

        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Suspends until the call returns; the balance checks below read SeneCart only
                // after it completes, and a failure skips all of them.
                CartInteractor.getCurrentBalanceAndShippingOptions()

                // A balance of zero or below is shown as zero and the entry is disabled, so a
                // negative figure is never displayed.
                if (SeneCart.seneBuckBalance > BigDecimal.ZERO) {
                    view.setSeneBucksBalance(Util.formatBigDecimal(SeneCart.seneBuckBalance))
                } else {
                    view.setSeneBucksBalance(Util.formatBigDecimal(BigDecimal.ZERO))
                    view.disableSeneBucks()
                }

                if (SeneCart.seneCashBalance > BigDecimal.ZERO) {
                    view.setSeneCashBalance(Util.formatBigDecimal(SeneCart.seneCashBalance))
                } else {
                    view.setSeneCashBalance(Util.formatBigDecimal(BigDecimal.ZERO))
                    view.disableSeneCash()
                }

                // SeneCash usable is capped by the order total: a balance of 50 against a 30 order
                // total allows 30.
                val seneCashToApply = SeneCart.seneCashBalance.min(SeneCart.shoppingCart.orderTotal)

                // If they've entered SeneCash, then subtract the entered amount from the
                // total that they have available to use to validate their entry
                val finalSeneCashAvailableToUse = seneCashToApply.subtract(SeneCart.seneCashEntered)

                // Because seneCashEntered was just reset to zero, this shows the cap itself, 30 in
                // the example above.
                view.setSeneCashAvailableToUse(Util.formatBigDecimal(finalSeneCashAvailableToUse))

                // The form is filled only after balances load; when the load fails, only the error
                // message is shown.
                updateFields()

            } catch (e: Exception) {
                Log.e(TAG, "[getCurrentBalanceAndShippingOptions] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
            }
        }
    }

    /**
     * Renders every field from SeneCart.shoppingCart; the constructor calls it after balances
     * load, and it can be called again after any cart change.
     */
    fun updateFields() {
        // A new distributor account with an adjusted subtotal over 1000 gets the signature toggle
        // switched on and locked; exactly 1000 does not trigger this, and otherwise the toggle is
        // left as it was.
        if (DateTimeUtil.isDistributorAccountNew(SeneCart.distributor.startDate) && shoppingCart.adjustedSubTotal > BigDecimal(1000)) {
            view.setSignatureToggle(true)
            view.disableSignatureToggle()
        }

        // Re-reads the shared cart so the fields reflect it rather than the older local reference.
        shoppingCart = SeneCart.shoppingCart
        val shippingAddress = shoppingCart.shippingAddress

        view.setAddressName(shippingAddress.name ?: "")
        view.setAddressStreet(shippingAddress.addressLine1 ?: "")

        // Only the option whose ID matches the cart's selection sets the shipping text; with no
        // match the text is not changed here.
        SeneCart.shippingOptions.forEach { option ->
            if (option.shippingOptionId == this.shoppingCart.shippingOptionId) {
                val shippingTextToDisplay = if (shoppingCart.hasFreeShipping && option.shippingOptionId == 1) {
                    option.name + " (" + option.description + ")"
                } else {
                    option.name + " (" + option.description + ")"
                }

                view.setShippingOption(shippingTextToDisplay)
            }
        }

        // Compares the cart's option name with the view's customer-pickup label, so choosing
        // pickup disables the address block.
        if (shoppingCart.shippingOptionName == view.customerPickup()) {
            view.disableShippingAddress()
        } else {
            view.enableShippingAddress()
        }

        val cityStateZip = shippingAddress.locality + ", " + shippingAddress.region + " " + shippingAddress.postalCode
        view.setAddressCityStateZip(cityStateZip)
        view.setRetailOrderTotal(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.retailOrderTotal))
        view.setDiscountLevel(shoppingCart.discountLevel.movePointRight(2)) // Converts the discount level fraction to a percentage (0.02 -> 2)
        view.setDiscountAmount(LocalizationUtil.negativeCurrencySymbol + Util.formatBigDecimal(shoppingCart.productDiscountValue))
        view.setPromotionalItemsAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.promotionDiscount))
        view.setSuppliesTestersAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.suppliesTestersSubtotal))
        view.setFeesServicesAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.feesAndServicesSubtotal))
        view.setShippingText(shoppingCart.shippingOptionName ?: "")
        // Subtotal and order total carry the currency code as well as the symbol; the other
        // amounts carry only the symbol.
        view.setSubtotal(LocalizationUtil.currencyCodeAndSymbol + Util.formatBigDecimal(shoppingCart.adjustedSubTotal))
        view.setShippingAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.totalShipping))
        view.setHandlingAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.handling))
        view.setSalesTaxAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.totalTax))

        if (isCanadaOrAustralia) {
            // HST takes precedence: when it is above zero, GST and PST are not shown even if they
            // are non-zero, and a tax of zero is never shown.
            if (shoppingCart.taxes.harmonizedSalesTax > BigDecimal.ZERO) {
                view.showHstTax(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.harmonizedSalesTax))
            } else {
                if (shoppingCart.taxes.goodsAndServicesTax > BigDecimal.ZERO) {
                    view.showGstTax(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.goodsAndServicesTax))
                }
                if (shoppingCart.taxes.provincialSalesTax > BigDecimal.ZERO) {
                    view.showPstTax(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.provincialSalesTax))
                }
            }
        }

        view.setOrderTotal(LocalizationUtil.currencyCodeAndSymbol + Util.formatBigDecimal(shoppingCart.orderTotal))
        view.setPvAmount(Util.formatBigDecimal(shoppingCart.totalPv).toString())

        // If they've entered SeneCash, then subtract the entered amount from the
        // total that they have available to use to validate their entry
        val finalSeneCashAvailableToUse = SeneCart.seneCashBalance.min(SeneCart.shoppingCart.remainingBalance).subtract(SeneCart.seneCashEntered)
        // Unlike the constructor, this caps by remainingBalance: balance 40, remaining 25 and 10
        // entered give min(40, 25) − 10 = 15 still available.
        view.setSeneCashAvailableToUse(Util.formatBigDecimal(finalSeneCashAvailableToUse))

        // Update Selected Credit Card if there is one
        if (shoppingCart.creditCardPayments.isNotEmpty()) {
            // The card block is refreshed only when a card exists; otherwise it is left as it is.
            updateSelectedCreditCard()
        }

        // SeneBucks applied
        if (shoppingCart.seneBucksApplied > BigDecimal.ZERO) {
            // The remaining balance shown nets out the SeneCash entered: 60 remaining with 20
            // entered shows 40.
            view.setAppliedSeneBucks(Util.formatBigDecimal(shoppingCart.seneBucksApplied).toString())
            view.showRemainingBalance(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered)))
            view.showPvReductionAmount(Util.formatBigDecimal(shoppingCart.seneBucksPvDeduction))
            view.showBucksAppliedInfo()
            view.showSeneBucksAppliedContainer()
            view.setSeneBucksAppliedAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.adjustedSeneBucksApplied))
            view.setSeneBucksAppliedHint(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.seneBucksApplied))
        } else {
            view.hideBucksAppliedInfo()
            view.hideSeneBucksAppliedContainer()
        }

        // SeneCash applied
        if (shoppingCart.seneCashApplied > BigDecimal.ZERO) {
            // There is no else branch, so when nothing is applied the field keeps its current
            // text.
            view.setAppliedSeneCash(Util.formatBigDecimal(shoppingCart.seneCashApplied).toPlainString())
        }
    }

    /**
     * Clamps the typed SeneBucks to the user's balance and then to the cart's maximum, stores the
     * result on the cart and revalidates; typing 80 with a balance of 50 and a maximum of 30
     * stores 30.
     */
    fun onSeneBucksEntered(seneBucksString: String) {

        // An empty field means zero, and so does text that is not a decimal, such as a lone
        // decimal point.
        var seneBucks = if (seneBucksString.isEmpty()) {
            BigDecimal.ZERO
        } else {
            seneBucksString.toBigDecimalOrNull() ?: BigDecimal.ZERO
        }

        if (seneBucks > SeneCart.seneBuckBalance) {
            seneBucks = SeneCart.seneBuckBalance
        }

        if (seneBucks > shoppingCart.maxSeneBucksAllowed) {
            seneBucks = shoppingCart.maxSeneBucksAllowed
        }

        // The field is rewritten with the clamped figure at once, before the server answers.
        view.setAppliedSeneBucks(Util.formatBigDecimal(seneBucks).toPlainString())
        shoppingCart.seneBucksApplied = seneBucks

        view.showSpinner()

        GlobalScope.launch(Dispatchers.Main) {
            try {
                // The validated cart replaces the local reference, and every field below reads
                // from it.
                shoppingCart = CartInteractor.validateShoppingCart(shoppingCart)

                // The card amount nets out the SeneCash entered, so the card is charged only what
                // SeneCash does not cover.
                view.setPaymentCardAmount(LocalizationUtil.currencySymbol + shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered))
                view.setPvAmount(Util.formatBigDecimal(shoppingCart.totalPv).toPlainString())
                view.updateCart()

                // If they've entered SeneCash, then subtract the entered amount from the
                // total that they have available to use to validate their entry
                val finalSeneCashAvailableToUse = SeneCart.seneCashBalance.min(SeneCart.shoppingCart.remainingBalance).subtract(SeneCart.seneCashEntered)
                view.setSeneCashAvailableToUse(Util.formatBigDecimal(finalSeneCashAvailableToUse))

                // A remaining balance equal to the order total means SeneBucks did not reduce it,
                // so the applied block is hidden; BigDecimal equality also compares scale, so 10.0
                // and 10.00 count as different here.
                if (shoppingCart.remainingBalance == shoppingCart.orderTotal) {
                    view.hideBucksAppliedInfo()
                    view.hideSeneBucksAppliedContainer()
                } else {
                    view.showRemainingBalance(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered)))
                    view.showPvReductionAmount(Util.formatBigDecimal(shoppingCart.seneBucksPvDeduction))
                    view.showBucksAppliedInfo()
                    view.showSeneBucksAppliedContainer()
                    view.setSeneBucksAppliedAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.adjustedSeneBucksApplied))
                    view.setSeneBucksAppliedHint(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.seneBucksApplied))
                }

                if (shoppingCart.creditCardPayments.isNotEmpty()) {
                    view.setPaymentCardAmount(LocalizationUtil.currencySymbol + shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered))
                }

                // The spinner is hidden on both the success and the failure path.
                view.hideSpinner()
            } catch (e: Exception) {
                Log.e(TAG, "[validateShoppingCart] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    /**
     * Clamps typed SeneCash to the SeneCash balance and then to the remaining balance, and keeps
     * it only in SeneCart.seneCashEntered, since the cart's seneCashApplied is set at submit time;
     * typing 100 with a balance of 70 and 45 remaining keeps 45.
     */
    fun onSeneCashEntered(seneCashString: String) {

        var seneCash = if (seneCashString.isEmpty()) {
            BigDecimal.ZERO
        } else {
            seneCashString.toBigDecimalOrNull() ?: BigDecimal.ZERO
        }

        if (seneCash > SeneCart.seneCashBalance) {
            seneCash = SeneCart.seneCashBalance
        }

        if (seneCash > shoppingCart.remainingBalance) {
            seneCash = shoppingCart.remainingBalance
        }

        view.setAppliedSeneCash(Util.formatBigDecimal(seneCash).toPlainString())
        // Stored before validation so that every amount computed after the reply subtracts it.
        SeneCart.seneCashEntered = seneCash

        view.showSpinner()

        GlobalScope.launch(Dispatchers.Main) {
            try {
                shoppingCart = CartInteractor.validateShoppingCart(shoppingCart)

                // If they've entered SeneCash, then subtract the entered amount from the
                // total that they have available to use to validate their entry
                val finalSeneCashAvailableToUse = SeneCart.seneCashBalance.min(shoppingCart.remainingBalance).subtract(seneCash)
                // With a balance of 70, 45 remaining and 45 entered, this shows 0 available.
                view.setSeneCashAvailableToUse(Util.formatBigDecimal(finalSeneCashAvailableToUse))

                view.showRemainingBalance(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.remainingBalance.subtract(seneCash)))

                // When SeneCash covers the whole balance no card charge is needed, so any selected
                // card is dropped; compareTo ignores scale, so 0.00 counts as zero.
                if (shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered).compareTo(BigDecimal.ZERO) == 0 && shoppingCart.creditCardPayments.isNotEmpty()) {
                    shoppingCart.creditCardPayments.clear()
                }
                if (shoppingCart.creditCardPayments.isEmpty()) {
                    // With no card left, updateSelectedCreditCard hides the card block.
                    updateSelectedCreditCard()
                }

                if (shoppingCart.creditCardPayments.isNotEmpty()) {
                    view.setPaymentCardAmount(LocalizationUtil.currencySymbol + shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered))
                }

                view.hideSpinner()

            } catch (e: Exception) {
                Log.e(TAG, "[validateShoppingCart] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    /**
     * Sets only the view toggle; the cart's flag changes through onRequireSignatureToggled.
     */
    fun signatureRequired(isSignatureRequired: Boolean) {
        view.setSignatureToggle(isSignatureRequired)
    }

    /**
     * The flag is set on the cart before validation; if validation fails, the toggle is switched
     * back to its previous state.
     */
    fun onRequireSignatureToggled(isChecked: Boolean) {
        shoppingCart.signatureRequired = isChecked
        view.showSpinner()

        GlobalScope.launch(Dispatchers.Main) {
            try {
                shoppingCart = CartInteractor.validateShoppingCart(shoppingCart)

                view.hideSpinner()
            } catch (e: Exception) {
                Log.e(TAG, "[validateShoppingCart] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
                view.setSignatureToggle(!isChecked)
            }
        }
    }

    /**
     * Checks locally that a card and a CVV exist when money is still owed. Then, in the coroutine,
     * it confirms the shop is active, drops the card if nothing is owed, revalidates with the
     * given SeneCash and submits.
     */
    fun submitOrder(cvv: String, seneCashApplied: BigDecimal) {

        // Verify a credit card has been entered so we can use it for payment
        val remainingBalance = shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered)
        // compareTo returns 1 only when the net balance is above zero, so a zero or negative
        // balance skips both card checks; 20 remaining with 20 SeneCash entered needs no card.
        if (remainingBalance.compareTo(BigDecimal.ZERO) == 1) {
            // There is a remaining balance, so a credit card is needed
            if (shoppingCart.creditCardPayments.isEmpty()) {
                view.showPaymentMissingErrorMessage()
                return
            } else if (cvv.isEmpty()) {
                view.showCvvMissingErrorMessage()
                return
            }
        }

        if (shoppingCart.creditCardPayments.isNotEmpty()) {
            // Only the first card receives the CVV, matching the other code here, which also reads
            // only index 0.
            shoppingCart.creditCardPayments[0].cvv2 = cvv
        }

        view.showSpinner()

        GlobalScope.launch(Dispatchers.Main) {
            try {
                // Check the shop status
                val shopStatus = LoginClient.getLoginApi().getShopStatus(ShopStatusBody())

                // An inactive shop ends the flow: the local database is cleared, the view logs out
                // with the server's message, and nothing is submitted.
                if (!shopStatus.isActive) {
                    Thread(
                        Runnable {
                            SeneCart.database.clearDatabase()
                            view.logoutOnError(shopStatus.errorMessage)
                        }
                    ).start()
                    return@launch
                }

                // Repeats the zero-balance check made when SeneCash was entered, using the cart as
                // it stands at submit time.
                if (shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered).compareTo(BigDecimal.ZERO) == 0 && shoppingCart.creditCardPayments.isNotEmpty()) {
                    shoppingCart.creditCardPayments.clear()
                }
                // The caller's SeneCash figure goes with the final validation, which sets the card
                // amount to the balance less SeneCash; the validated cart is the one submitOrder sends.
                shoppingCart.seneCashApplied = seneCashApplied
                CartInteractor.validateShoppingCart(shoppingCart)

                // Attach any validated agreement IDs to the order
                SeneCart.shoppingCart.agreementsId.addAll(SeneCart.validatedIds)

                // On success the spinner is left for the confirmation screen and the order ID is
                // taken as non-null; a failure reply shows the server's code and message and hides
                // the spinner.
                val submitOrderResponse = CartInteractor.submitOrder()
                if (submitOrderResponse.success) {
                    view.showConfirmationScreen(submitOrderResponse.externalOrderId!!)
                } else {
                    Log.e(TAG, "[submitOrder] failed to submit: [${submitOrderResponse.errorCode}] ${submitOrderResponse.errorMessage}")
                    view.showErrorMessage("${submitOrderResponse.errorCode}: ${submitOrderResponse.errorMessage}")
                    view.hideSpinner()
                }
            } catch (e: Exception) {
                // A 400 goes to handleError400, which may open the renewal screen; any other error
                // is shown as a generic network error.
                if (e is HttpException && e.code() == 400) handleError400(e)
                else {
                    Log.e(TAG, "[submitOrder] onError error=" + e.localizedMessage)
                    view.showNetworkErrorMessage(e)
                    view.hideSpinner()
                }
            }

        }
    }

    /**
     * Runs inside the submit coroutine, so the database writes move to the IO dispatcher and the
     * view calls after withContext run back on the main dispatcher.
     */
    private suspend fun handleError400(exception: HttpException) {
        // The 400 error body is parsed as a SubmitOrderResponse. A missing or non-JSON body gives
        // null, which takes the generic error below.
        val renewalResponse = runCatching { Gson().fromJson(exception.response()?.errorBody()?.string(), SubmitOrderResponse::class.java) }.getOrNull()

        // Renewal handling only runs when changedRenewal lists updated agreements and the status
        // needs renewal. Any other 400 falls through to the generic error.
        if (renewalResponse?.changedRenewal != null && renewalResponse.changedRenewal.updatedAgreements.size > 0 && renewalResponse.changedRenewal.renewalStatus.needsToRenew) {
            val renewalStatus = renewalResponse.changedRenewal.renewalStatus
            if (renewalStatus.needsToRenew) {
                withContext(Dispatchers.IO) {
                    // Old renewal data is cleared before the insert, so only the new status and
                    // agreements remain stored.
                    SeneCart.database.clearRenewalData()
                    SeneCart.database.renewalDao().insert(renewalStatus)
                    // The updated agreements are stored only when the renewal status carries a
                    // non-null agreements list.
                    renewalStatus.agreements?.let {
                        SeneCart.database.agreementDao().insert(renewalResponse.changedRenewal.updatedAgreements)
                    }
                }

                view.goToRenewalScreen(Throwable(renewalResponse.errorMessage))
            }
        } else {
            Log.e(TAG, "[submitOrder] onError error=" + exception.localizedMessage)
            view.showNetworkErrorMessage(exception)
            view.hideSpinner()
        }
    }

    /**
     * Loads the saved card options and passes them to the view, hiding the spinner before the list
     * is handed over.
     */
    fun checkCreditCards() {
        view.showSpinner()

        GlobalScope.launch(Dispatchers.Main) {
            try {
                val paymentOptionsResponse = CartInteractor.getPaymentOptions()

                view.hideSpinner()

                view.paymentOptions(paymentOptionsResponse.creditCardViewModels)
            } catch (e: Exception) {
                Log.e(TAG, "[getPaymentOptions] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    /**
     * Fills the card block from the first card in SeneCart.shoppingCart, or hides the block when
     * there is no card.
     */
    fun updateSelectedCreditCard() {
        val creditCardList = SeneCart.shoppingCart.creditCardPayments

        if (creditCardList.isNotEmpty()) {
            val creditCard = creditCardList[0]
            view.showPaymentCardInfo()

            // Credit card text
            val creditCardName = creditCard.cardType + " " + view.endingIn() + " " + creditCard.creditCardNumber.substring(creditCard.creditCardNumber.length - 4)
            view.setPaymentCardName(creditCardName)
            view.setPaymentCardStreet(creditCard.billingAddress.addressLine1 ?: "")
            view.setPaymentCardCity(creditCard.billingAddress.locality ?: "")
            view.setPaymentCardStateZip(creditCard.billingAddress.region + ", " + creditCard.billingAddress.postalCode)

            // The displayed charge is the balance less the SeneCash entered, taken once: the card's
            // own amount already lacks the SeneCash once a submit has applied it.
            val amountToPay = SeneCart.shoppingCart.remainingBalance.subtract(SeneCart.seneCashEntered)
            // The amount is the net balance, for example 75 remaining with 25 SeneCash entered
            // shows 50.
            view.setPaymentCardAmount(LocalizationUtil.currencySymbol + amountToPay)

            // Credit card logo
            val brandLogoUrl = "https://shop.example/dist/assets/images/logos/mobile/{logo}.png".replace("{logo}", creditCard.cardType)
            view.setPaymentBrandLogo(brandLogoUrl)

        } else {
            view.hidePaymentCardInfo()
        }
    }
}
