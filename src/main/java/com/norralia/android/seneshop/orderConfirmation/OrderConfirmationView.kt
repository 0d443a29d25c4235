/*
 * Describes what the order confirmation presenter needs from its screen: loading state through
 * LoadingView, error messages, text setters for addresses, payment, shipping and price rows,
 * optional tax rows and navigation back to the store. The presenter passes most values as
 * preformatted strings that already include a currency prefix.
 */
package com.norralia.android.seneshop.orderConfirmation

import com.norralia.android.seneshop.baseClasses.LoadingView

import java.math.BigDecimal

interface OrderConfirmationView : LoadingView {
    fun showNetworkErrorMessage(e: Throwable)

    fun showCartErrorMessage()

    /**
     * Called during presenter construction, only when the current country is "CA" or "AU".
     */
    fun hideDefaultTax()

    fun hidePaymentInfo()

    fun setOrderId(id: Long)

    fun setBillingAddressLine1(line: String)

    fun setBillingAddressLine2(line: String)

    fun setBillingAddressLine3(line: String)

    fun setPaymentCardInfo(card: String)

    fun setPaymentCardAmount(amount: String)

    fun setShippingAddressName(name: String)

    fun setShippingAddressLine1(line: String)

    fun setShippingAddressLine2(line: String)

    fun setShippingAddressLine3(line: String)

    fun setShippingOption(shippingOption: String)

    fun setSeneCash(seneCash: String)

    fun setSeneBucks(seneBucks: String)

    fun setRetailOrderTotal(retailOrderTotal: String)

    /**
     * Receives the discount as a percentage already scaled by the presenter, such as 25 for a 0.25
     * level.
     */
    fun setDiscountLevel(discountLevel: BigDecimal)

    fun setDiscountAmount(discountAmount: String)

    fun setPromotionalItemsAmount(promotionalItemsAmount: String)

    fun setSuppliesTestersAmount(suppliesTestersAmount: String)

    fun setFeesServicesAmount(feesServicesAmount: String)

    fun setSubtotal(subtotal: String)

    fun setShippingName(shippingName: String)

    fun setShippingCost(shippingCost: String)

    fun setHandling(handling: String)

    fun setSalesTax(salesTax: String)

    fun setOrderTotal(orderTotal: String)

    fun setOrderPv(pv: String)

    /**
     * Called after all other setters, once the whole order has been pushed to the view.
     */
    fun setOrderDetails()

    /**
     * The HST, GST and PST rows are requested only for "CA" or "AU" and only when the tax is
     * positive.
     */
    fun showHstTax(tax: String)

    fun showGstTax(tax: String)

    fun showPstTax(tax: String)

    /**
     * Called only after the cart has been cleared without an exception.
     */
    fun returnToStore()
}
