/*
 * Screen contract the detail presenter writes to: the setters take text the presenter has already
 * formatted, such as price, PV and discount level, while the other methods toggle sections or show
 * dialogs and messages.
 */
package com.norralia.android.seneshop.products.productDetails

interface ProductDetailsView {

    fun setProductName(productName: String)

    fun setDisplayPrice(displayPrice: String)

    fun setPv(pv: String)

    fun setSku(sku: String)

    fun setDetails(details: String)

    fun setIngredients(ingredients: String)

    fun setProductImage(imageUrl: String?)

    /**
     * Receives the exception caught while syncing the cart.
     */
    fun showNetworkErrorMessage(error: Throwable)

    fun showSuccessDialog()

    fun showItemRemovedDialog(itemsRemoved: String)

    fun showDiscountLevel(discountLevel: String)

    fun collapseDetails()

    fun expandDetails()

    fun collapseIngredients()

    fun expandIngredients()

    fun setQuantity(quantity: String)

    fun showQuantityLimitExceededMessage(quantityLimit: String)

    fun showOutOfStockMessage()
}
