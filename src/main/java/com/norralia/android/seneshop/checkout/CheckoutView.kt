/*
 * Sets out what a checkout screen must do when something else drives it. Most setters take amounts
 * that are already formatted as strings. A few setters take raw BigDecimal balances or nullable
 * values, so those are formatted or checked on the screen side. Show/hide and enable/disable pairs
 * switch parts of the screen on and off, such as sene bucks, card info and the shipping address.
 * Failures go one of three ways: logout, a renewal screen, or a message. The loading calls come
 * from LoadingView.
 */
package com.norralia.android.seneshop.checkout

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment

import java.math.BigDecimal

/**
 * Each method is abstract, so an implementer must supply every one, including the tax rows for
 * GST, PST and HST.
 */
interface CheckoutView : LoadingView {
    fun updateCart()
    fun setAppliedSeneBucks(amount: String)
    fun setShippingAmount(amount: String)
    fun setHandlingAmount(amount: String)
    fun setFeesServicesAmount(amount: String)
    fun setSuppliesTestersAmount(amount: String)
    fun setPromotionalItemsAmount(amount: String)
    fun setPvAmount(amount: String)
    /**
     * Takes null, so an implementation has to handle a missing reduction amount.
     */
    fun showPvReductionAmount(amount: BigDecimal?)
    fun setDiscountAmount(amount: String)
    fun setSalesTaxAmount(amount: String)
    fun setSubtotal(subtotal: String)
    fun setOrderTotal(orderTotal: String)
    /**
     * Returns text for the caller to read, unlike the setters, which only push values in.
     */
    fun customerPickup(): String
    fun endingIn(): String
    fun setPaymentCardName(name: String)
    fun setPaymentCardStreet(street: String)
    fun setPaymentCardCity(city: String)
    fun setPaymentCardStateZip(stateZip: String)
    fun setPaymentCardEnding(data: String)
    fun setPaymentCardAmount(amount: String)
    fun setPaymentBrandLogo(url: String)
    fun setShippingText(text: String)
    /**
     * Takes a message string, whereas goToRenewalScreen and showNetworkErrorMessage take the
     * Throwable itself.
     */
    fun logoutOnError(errorMessage: String)
    fun goToRenewalScreen(errorMessage: Throwable)
    fun showErrorMessage(error: String)
    fun showNetworkErrorMessage(error: Throwable)
    /**
     * Gets the numeric order id, not a formatted string.
     */
    fun showConfirmationScreen(orderId: Long)
    fun showCvvMissingErrorMessage()
    fun paymentOptions(paymentOptions: List<CreditCartPayment>)
    fun setRetailOrderTotal(amount: String)
    fun setAppliedSeneCash(cash: String)
    fun setSeneBucksAppliedAmount(amount: String)
    fun setSeneBucksAppliedHint(amount: String)
    fun setSeneBucksBalance(amount: BigDecimal)
    fun setSeneCashAvailableToUse(amount: BigDecimal)
    fun setSeneCashBalance(amount: BigDecimal)
    fun showPaymentMissingErrorMessage()
    fun disableSeneBucks()
    fun showSeneBucksAppliedContainer()
    fun hideSeneBucksAppliedContainer()
    fun showRemainingBalance(balance: String)
    fun hideDefaultTax()
    fun showBucksAppliedInfo()
    fun hideBucksAppliedInfo()
    fun showPaymentCardInfo()
    fun hidePaymentCardInfo()
    fun disableShippingAddress()
    fun enableShippingAddress()
    fun disableSignatureToggle()
    fun disableSeneCash()
    fun setAddressName(name: String)
    fun setAddressStreet(street: String)
    fun setAddressCityStateZip(cityStateZip: String)
    fun setShippingOption(option: String)
    fun setSignatureToggle(signatureRequired: Boolean)
    fun showGstTax(amount: String)
    fun showPstTax(amount: String)
    fun showHstTax(amount: String)
    /**
     * Nullable like showPvReductionAmount, so a missing discount level must be handled.
     */
    fun setDiscountLevel(discountLevel: BigDecimal?)
}
