/*
 * Fills an order confirmation screen from the shared SeneCart cart and then drives clearing the
 * cart. On construction it checks whether the current country is "CA" or "AU" and hides the
 * default tax row for those. It then pushes every address, payment, shipping and price field to
 * the view, or shows a cart error if the cart is not initialised. Clearing happens in two steps:
 * clearCart empties the product list and requests the catalog, and onCatalogRetrieved, the
 * responder callback this presenter hands to FetchCatalogInteractor, clears the cart through
 * CartInteractor and returns to the store.
 */
package com.norralia.android.seneshop.orderConfirmation

import android.util.Log

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.interactor.FetchCatalogInteractor
import com.norralia.android.seneshop.interactor.responder.FetchCatalogResponder
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class OrderConfirmationPresenter(
    private val view: OrderConfirmationView,
    private val orderId: Long
) : FetchCatalogResponder {
    private val TAG = OrderConfirmationPresenter::class.java.simpleName
    /**
     * Set once in init; it also decides in setupUI whether the HST, GST and PST rows are
     * considered.
     */
    private val isCanadaOrAustralia: Boolean
    private val interactor: FetchCatalogInteractor

    /**
     * isCanadaOrAustralia is assigned before setupUI runs because setupUI reads it to choose the
     * tax rows.
     */
    init {
        isCanadaOrAustralia = SeneCart.currentCountry == "CA" || SeneCart.currentCountry == "AU"
        if (isCanadaOrAustralia) {
            view.hideDefaultTax()
        }

        interactor = FetchCatalogInteractor(this)

        // With no initialised cart, no field is set; the view only gets the cart error message.
        if (SeneCart.isCartInit()) {
            setupUI(SeneCart.shoppingCart)
        } else {
            view.showCartErrorMessage()
        }
    }

    /**
     * The spinner is hidden here only on failure; on success the flow continues in
     * onCatalogRetrieved, which navigates away. The products are cleared before the fetch, so they
     * stay cleared even if the fetch throws.
     */
    fun clearCart() {
        view.showSpinner()
        GlobalScope.launch(Dispatchers.Main) {
            try {
                SeneCart.shoppingCart.products.clear()
                interactor.fetchCatalog()
            } catch (e: Exception) {
                Log.e(TAG, "[fetchProductCatalog] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    /**
     * Runs on the main dispatcher; any exception from clearing the cart is logged and shown as a
     * network error, and the spinner shown by clearCart is hidden.
     */
    override fun onCatalogRetrieved() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                CartInteractor.clearCart()
                view.returnToStore()
            } catch (e: Exception) {
                Log.e(TAG, "[clearCart] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    private fun setupUI(shoppingCart: ShoppingCart) {
        val shippingAddress = shoppingCart.shippingAddress
        // Only the first credit card payment is displayed; with two payments, the one at index 0
        // supplies the billing address, card and amount.
        val areThereCreditCardPayments = shoppingCart.creditCardPayments.isNotEmpty()

        // Set payment info
        if (areThereCreditCardPayments) {
            val billingAddress = shoppingCart.creditCardPayments[0].billingAddress
            // Null address parts are shown as empty strings.
            view.setBillingAddressLine1(billingAddress.addressLine1 ?: "")
            view.setBillingAddressLine2(billingAddress.locality ?: "")
            // Region and postal code are joined with ", ", so "ON" and "K1A 0B1" become "ON, K1A
            // 0B1".
            view.setBillingAddressLine3(billingAddress.region + ", " + billingAddress.postalCode)
            view.setPaymentCardInfo(shoppingCart.creditCardPayments[0].creditCardNumber)
            view.setPaymentCardAmount(
                LocalizationUtil.currencyCodeAndSymbol +
                        Util.formatBigDecimal(shoppingCart.creditCardPayments[0].amount)
            )
        } else {
            view.hidePaymentInfo()
        }

        // Order id
        view.setOrderId(orderId)

        // Shipping address
        view.setShippingAddressName(shippingAddress.name ?: "")
        view.setShippingAddressLine1(shippingAddress.addressLine1 ?: "")
        view.setShippingAddressLine2(shippingAddress.locality ?: "")
        view.setShippingAddressLine3(shippingAddress.region + ", " + shippingAddress.postalCode)

        // Shipping Details
        for (shippingOption in SeneCart.shippingOptions) {
            // Each shipping option whose id matches the cart's option sets the view text as "name
            // (description)", so "Ground" and "3-5 days" give "Ground (3-5 days)".
            if (shippingOption.shippingOptionId == shoppingCart.shippingOptionId) {
                var shippingDetails: String
                shippingDetails = if (shoppingCart.hasFreeShipping && shippingOption.shippingOptionId == 1) {
                    "${shippingOption.name} (${shippingOption.description})"
                } else {
                    "${shippingOption.name} (${shippingOption.description})"
                }
                view.setShippingOption(shippingDetails)
            }
        }

        // Show price breakdown

        view.setSeneCash(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.seneCashApplied))
        view.setSeneBucks(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.adjustedSeneBucksApplied))
        view.setRetailOrderTotal(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.retailOrderTotal))
        // Shifts the decimal point two places to make a percentage, so a discount level of 0.25
        // becomes 25.
        val discount: BigDecimal = shoppingCart.discountLevel.movePointRight(2)
        view.setDiscountLevel(discount)
        view.setDiscountAmount(LocalizationUtil.negativeCurrencySymbol + Util.formatBigDecimal(shoppingCart.productDiscountValue))
        view.setPromotionalItemsAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.promotionDiscount))
        view.setSuppliesTestersAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.suppliesTestersSubtotal))
        view.setFeesServicesAmount(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.feesAndServicesSubtotal))
        view.setSubtotal(LocalizationUtil.currencyCodeAndSymbol + Util.formatBigDecimal(shoppingCart.adjustedSubTotal))
        view.setShippingName(shoppingCart.shippingOptionName ?: "")
        view.setShippingCost(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.totalShipping))
        view.setHandling(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.handling))
        view.setSalesTax(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.totalTax))
        view.setOrderTotal(LocalizationUtil.currencyCodeAndSymbol + Util.formatBigDecimal(shoppingCart.orderTotal))
        // PV is shown as a plain formatted number with no currency prefix.
        view.setOrderPv(Util.formatBigDecimal(shoppingCart.totalPv).toString())

        // CA or AU GST/HST/PST
        if (isCanadaOrAustralia) {
            // A positive HST is shown on its own; only when HST is not positive are GST and PST
            // each shown if positive. For example, HST 0, GST 5.00 and PST 7.00 show both the GST
            // and PST rows. compareTo ignores scale, so 0.00 counts as zero.
            if (shoppingCart.taxes.harmonizedSalesTax.compareTo(BigDecimal.ZERO) > 0) {
                view.showHstTax(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.harmonizedSalesTax))
            } else {
                if (shoppingCart.taxes.goodsAndServicesTax.compareTo(BigDecimal.ZERO) > 0) {
                    view.showGstTax(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.goodsAndServicesTax))
                }

                if (shoppingCart.taxes.provincialSalesTax.compareTo(BigDecimal.ZERO) > 0) {
                    view.showPstTax(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.taxes.provincialSalesTax))
                }
            }
        }

        // Finish
        view.setOrderDetails()
    }
}
