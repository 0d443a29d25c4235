/*
 * The screen implements this contract for ShoppingBagPresenter, and it inherits spinner control
 * from LoadingView. Most setters take text that is already formatted with currency symbols. The
 * discount level instead arrives as a BigDecimal percent. The show and hide calls switch between
 * the cart, its hidden state, checkout and the signature screen.
 */
package com.norralia.android.seneshop.shoppingBag

import com.norralia.android.seneshop.baseClasses.LoadingView
import com.norralia.android.seneshop.models.shoppingCart.OrderPromotion
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct

import java.math.BigDecimal

interface ShoppingBagView: LoadingView {
    fun showNetworkErrorMessage(error: Throwable)
    fun setRetailTotal(retailTotal: String)
    fun setDiscountAmount(discountAmount: String)
    fun setDiscountLevel(discountLevel: BigDecimal)
    fun setSubtotal(subtotal: String)
    fun setCurrentOrderPv(currentOrderPv: String)
    fun setMonthToDatePv(monthToDatePv: String)
    fun setPvNeededForNextDiscount(pvNeeded: String)
    /**
     * promoId is -1 when no promotion was just selected; otherwise it is the parent promotion id
     * of the selected item.
     */
    fun setCartProducts(products: List<ValidationCartProduct>, promos: List<ValidationCartProduct>, promoId: Int)
    fun setOrderPromos(promos: List<OrderPromotion>)
    fun showShoppingCart()
    fun hideShoppingCart()
    fun showCheckoutScreen()
    fun showSignatureRequireScreen()
}
