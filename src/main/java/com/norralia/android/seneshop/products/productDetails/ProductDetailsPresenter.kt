/*
 * Drives a product detail screen: it fills a passive view from one Product, tracks whether two
 * text sections are open and which quantity is chosen, and adds that quantity to the shared cart.
 * Adding checks stock and the quantity limit locally, puts the line in SeneCart.shoppingCart, then
 * syncs through CartInteractor and reports the outcome to the view and the callback.
 */
package com.norralia.android.seneshop.products.productDetails

import android.util.Log

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.database.Product
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.utilities.LocalizationUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class ProductDetailsPresenter(
    private val view: ProductDetailsView,
    var product: Product,
    private val callback: ProductDetailsFragment.ProductDetailsCallback
) {
    private val TAG = ProductDetailsPresenter::class.java.simpleName
    private var isDetailExpanded = true
    private var isIngredientExpanded = true
    private var quantity = 1

    // Reloads the shown product from the local database; null if it is no longer in the catalog.
    fun catalogRefreshed() = runBlocking {
        val refreshedProduct: Product? = withContext(Dispatchers.IO) {
            // Featured products are read through a separate DAO and wrapped in a Product; the
            // count is checked first so the fetch runs only when a matching row exists.
            if (product.isFeatured) {
                if (SeneCart.database.featuredProductDao().getFeaturedProductByItemNumberCount(product.itemNumber) > 0) {
                    return@withContext Product(SeneCart.database.featuredProductDao().getFeaturedProductByItemNumber(product.itemNumber))
                }
            } else {
                if (SeneCart.database.productDao().getProductByItemNumberCount(product.itemNumber) > 0) {
                    return@withContext SeneCart.database.productDao().getProductByItemNumber(product.itemNumber)
                }
            }
            return@withContext null
        }

        if (refreshedProduct != null) {
            product = refreshedProduct
            updateUI()
        } else {
            callback.onItemNotAvailable()
        }
    }

    fun onAddItemToCartClicked() {
        if (product.isTemporaryOutOfStock) {
            view.showOutOfStockMessage()
            return
        }
        // Adds the requested quantity to every cart line with the same item number; with a limit
        // of 5 and 3 already in the cart, choosing 3 gives 6 and is rejected, while choosing 2
        // passes.
        var total = quantity
        for (cartProduct in SeneCart.shoppingCart.products) {
            if (cartProduct.itemNumber == product.itemNumber) {
                total += cartProduct.quantity
            }
        }
        // A limit below 1 means the product has no quantity limit.
        if (product.quantityLimit >= 1 && product.quantityLimit < total) {
            view.showQuantityLimitExceededMessage(product.quantityLimit.toString())
            return
        }

        callback.showSpinner()
        // The sync call below takes no arguments, so the new line must already be in the shared
        // cart before it starts.
        SeneCart.shoppingCart.addItemToCart(ValidationCartProduct(product, quantity))

        // Runs on the main dispatcher so view and callback calls stay on the UI thread; each of
        // the three exit paths hides the spinner shown above.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = CartInteractor.addItemToCart()
                // An empty adjustment list means the add went through unchanged; otherwise the
                // view gets the text built from the removed items.
                if (result.adjustedProducts.isEmpty()) {
                    updateUI()
                    view.showSuccessDialog()
                    callback.onItemCountUpdated()
                    callback.hideSpinner()
                } else {
                    val itemsRemoved = CartInteractor.checkForInvalidCartItems(result)
                    view.showItemRemovedDialog(itemsRemoved)
                    callback.onItemCountUpdated()
                    callback.hideSpinner()
                }
            } catch (e: Exception) {
                Log.e(TAG, "[addItemToCart] onError error=" + e.localizedMessage)
                view.showNetworkErrorMessage(e)
                callback.hideSpinner()
            }
        }
    }

    fun onDetailAreaClicked() {
        // Both flags start true, so the first tap collapses the section.
        if (isDetailExpanded) {
            view.collapseDetails()
        } else {
            view.expandDetails()
        }
        isDetailExpanded = !isDetailExpanded
    }

    fun onIngredientAreaClicked() {
        if (isIngredientExpanded) {
            view.collapseIngredients()
        } else {
            view.expandIngredients()
        }
        isIngredientExpanded = !isIngredientExpanded
    }

    /**
     * Only stored here; the next add-to-cart click uses it.
     */
    fun onQuantitySelected(quantity: Int) {
        this.quantity = quantity
        view.setQuantity(quantity.toString())
    }

    private fun updateUI() {
        view.setProductName(product.productName)
        view.setDisplayPrice(LocalizationUtil.currencySymbol + product.displayPrice())
        view.setPv("PV: " + product.displayPv())
        view.setSku(product.itemNumber)
        view.setDetails(product.details ?: "")
        view.setIngredients(product.ingredients)
        view.setProductImage(product.productImage)
        if (SeneCart.isCartInit()) {
            // The discount level is shown as a percent, e.g. 0.15 becomes "15"; toPlainString
            // avoids exponent notation, and "--" is shown while the cart is not initialized.
            view.showDiscountLevel(SeneCart.shoppingCart.discountLevel.movePointRight(2).toPlainString())
        } else {
            view.showDiscountLevel("--")
        }
    }
}
