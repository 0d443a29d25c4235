/*
 * Drives the shopping bag screen by drawing the shared SeneCart.shoppingCart onto the view and
 * running cart requests. On construction it starts a validation. Requests run as coroutines on the
 * main dispatcher under one parent job, so onDestroy cancels any that are still running. Each
 * request shows the spinner first and hides it on success or on error. promoSelected changes the
 * cart promo locally, revalidates and then redraws. Checkout goes either to a signature screen or
 * straight to checkout.
 */
package com.norralia.android.seneshop.shoppingBag

import android.util.Log

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.shoppingCart.OptionalPromotion
import com.norralia.android.seneshop.utilities.DateTimeUtil
import com.norralia.android.seneshop.utilities.LocalizationUtil
import com.norralia.android.seneshop.utilities.Util

import java.math.BigDecimal

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ShoppingBagPresenter constructor(private val view: ShoppingBagView) {

    private val TAG = ShoppingBagPresenter::class.java.simpleName
    // Parent of every request this screen starts; destroy cancels them all.
    private val job = Job()

    init {
        // Validation starts as soon as the presenter is built, so the view must already accept
        // spinner calls while it is being passed in.
        validateOrder()
    }

    fun validateOrder() {
        view.showSpinner()
        GlobalScope.launch(Dispatchers.Main + job) {
            try {
                val fetchedCart = CartInteractor.fetchShoppingCart()
                // Server validation is requested only when the fetched cart reports adjusted
                // products; otherwise the cart is drawn as it stands.
                if (fetchedCart.adjustedProducts.isNotEmpty()) {
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                }
                updateCart()
                view.hideSpinner()
            } catch (e: Exception) {
                // Rethrowing cancellation lets onDestroy stop the coroutine without the cancel
                // being reported as a network error.
                if (e is CancellationException) throw e
                Log.e(TAG, "[validateOrder] onError error="+e.localizedMessage)
                view.showNetworkErrorMessage(e)
                view.hideSpinner()
            }
        }
    }

    fun onDestroy() {
        job.cancel()
    }

    /**
     * promoId defaults to -1, which marks that no promotion was just chosen; passing an explicit
     * null would fail at the !! below.
     */
    fun updateCart(promoId: Int? = -1) {
        val shoppingCart = SeneCart.shoppingCart
        // An empty bag hides the cart views and skips every total.
        if (shoppingCart.products.isEmpty()) {
            view.hideShoppingCart()
            return
        }

        view.showShoppingCart()
        view.setCartProducts(shoppingCart.products, shoppingCart.promotions, promoId!!)
        view.setRetailTotal(LocalizationUtil.currencySymbol + Util.formatBigDecimal(shoppingCart.retailOrderTotal))
        // movePointRight(2) turns a fraction into a percent figure, e.g. 0.25 becomes 25.
        view.setDiscountLevel(shoppingCart.discountLevel.movePointRight(2))
        view.setDiscountAmount(LocalizationUtil.negativeCurrencySymbol + Util.formatBigDecimal(shoppingCart.productDiscountValue))
        view.setSubtotal(LocalizationUtil.currencyCodeAndSymbol + Util.formatBigDecimal(shoppingCart.adjustedSubTotal))
        view.setCurrentOrderPv(Util.formatBigDecimal(shoppingCart.totalPv).toString())
        view.setMonthToDatePv(Util.formatBigDecimal(shoppingCart.monthToDatePv).toString())
        view.setPvNeededForNextDiscount(Util.formatBigDecimal(shoppingCart.pvToNextDiscount).toString())

        // Order promotions are shown only when the cart has a promotion label; otherwise an empty
        // list is sent so that earlier promos are cleared.
        if (shoppingCart.promotionLabel.isNotEmpty()) {
            view.setOrderPromos(shoppingCart.orderPromotions)
        }
        else {
            view.setOrderPromos(arrayListOf())
        }
    }

    fun promoSelected(selectedPromoItem: OptionalPromotion, promoId: Int) {
        // A revalidation and redraw happen only when the cart reports that the promo actually
        // changed.
        val shouldUpdate = SeneCart.shoppingCart.updateCartPromo(selectedPromoItem.productId, promoId)
        if (shouldUpdate) {
            view.showSpinner()
            GlobalScope.launch(Dispatchers.Main + job) {
                try {
                    CartInteractor.validateShoppingCart(SeneCart.shoppingCart)
                    // Redrawing with the parent promotion id lets the view mark which promotion
                    // group was just changed.
                    updateCart(selectedPromoItem.parentPromotionId)
                    view.hideSpinner()
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e(TAG, "[validateShoppingCart] onError error="+e.localizedMessage)
                    view.showNetworkErrorMessage(e)
                    view.hideSpinner()
                }
            }
        }
    }

    fun checkoutButtonClicked () {
        // Nothing happens until the cart has been initialised.
        if (!SeneCart.isCartInit()) {
            return
        }

        // The comparison is strict, so a subtotal of exactly 1000.00 goes straight to checkout,
        // while 1000.01 on an account that is not counted as new needs a signature first.
        if (SeneCart.shoppingCart.adjustedSubTotal > BigDecimal(1000) && !DateTimeUtil.isDistributorAccountNew(SeneCart.distributor.startDate)) {
            view.showSignatureRequireScreen()
        } else {
            view.showCheckoutScreen()
        }
    }
}
