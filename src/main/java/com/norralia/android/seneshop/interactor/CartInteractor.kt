/*
 * Wraps the shop's cart, checkout, payment and address server calls for coroutine callers, running
 * each network and database step on the IO dispatcher. Most cart-changing calls send a request and
 * then pass the returned products through validateShoppingCart, which asks the server to validate
 * them, refreshes quantity limits and stores the result in seneCart.shoppingCart. That shared cart
 * then feeds later calls such as updateShippingAddress, getCurrentBalanceAndShippingOptions and
 * submitOrder. fetchShoppingCart also reads the stored renewal status and, when a renewal is due,
 * adds the renewal product and clears the flag. Several methods read SeneCart state (distId,
 * current country, selected address, current cart), so that state must be set before they run.
 */
package com.norralia.android.seneshop.interactor

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.models.AddCartProduct
import com.norralia.android.seneshop.models.CartProductsResponse
import com.norralia.android.seneshop.models.Order
import com.norralia.android.seneshop.models.PaymentResponse
import com.norralia.android.seneshop.models.SubmitOrderResponse
import com.norralia.android.seneshop.models.ValidateShippingAddressResponse
import com.norralia.android.seneshop.models.database.RenewalStatus
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.models.shoppingCart.PayloadCarViewModel
import com.norralia.android.seneshop.models.shoppingCart.ShippingAddress
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart
import com.norralia.android.seneshop.models.shoppingCart.StatusResponse
import com.norralia.android.seneshop.models.shoppingCart.ValidationCartProduct
import com.norralia.android.seneshop.network.SeneClient
import com.norralia.android.seneshop.network.responseBody.OrderHistoryBody
import com.norralia.android.seneshop.network.responseBody.UpdateCartBody
import com.norralia.android.seneshop.utilities.ModelUtil
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CartInteractor {
    companion object {
        internal val seneCart = SeneCart
        internal val seneApi = SeneClient.seneApi
        /**
         * A getter, so each use reads seneCart.distId at call time instead of a value captured
         * when the companion object is initialized.
         */
        internal val distId: String get() = seneCart.distId

        suspend fun fetchShoppingCart(): ShoppingCart {
            val shoppingCartResponse = withContext(Dispatchers.IO) { seneApi.getCart(distId) }
            // A null renewal status skips renewal handling below and the products are only
            // validated.
            val renewalStatus = withContext(Dispatchers.IO) { seneCart.database.renewalDao().getRenewalStatus() }

            return if (renewalStatus != null && renewalStatus.needsToRenew)
                addRenewalFeeToCartAndValidate(
                    renewalStatus,
                    shoppingCartResponse.products
                )
                else
                    validateShoppingCart(shoppingCartResponse.products)
        }

        private suspend fun addRenewalFeeToCartAndValidate(
            renewalStatus: RenewalStatus,
            cartProducts: List<ValidationCartProduct>
        ): ShoppingCart {
            // Validating first lets containsRenewalFee check the server's view of the cart.
            var newCart = validateShoppingCart(cartProducts)

            // Check if the renewal fee already exists in the cart
            if (newCart.containsRenewalFee()) {
                // The flag is cleared and persisted even when the fee is already present, so the
                // next fetch takes the plain validation path.
                renewalStatus.needsToRenew = false

                withContext(Dispatchers.IO) { seneCart.database.renewalDao().update(renewalStatus) }

                return newCart
            }

            val product = withContext(Dispatchers.IO) { seneApi.getRenewalProduct() }
            // Quantity is forced to 1 before the product is sent, so the fee is added as a single
            // unit.
            product.quantity = 1

            // This replaces the cart validated above. If the add or validation call throws, the
            // update below never runs, needsToRenew stays true in the database, and the next fetch
            // tries again.
            newCart = addRenewalFeeToCart(product)

            renewalStatus.needsToRenew = false

            withContext(Dispatchers.IO) { seneCart.database.renewalDao().update(renewalStatus) }

            return newCart
        }

        private suspend fun addRenewalFeeToCart(renewalFee: AddCartProduct): ShoppingCart {
            // The fee is appended to the list held by ModelUtil.addCartProducts, and that whole
            // list is sent, including anything already in it.
            val addCartProducts = ModelUtil.addCartProducts

            addCartProducts.add(renewalFee)

            val shoppingCartResponse =
                withContext(Dispatchers.IO) { seneApi.addProductsToCart(addCartProducts, distId) }

            return validateShoppingCart(shoppingCartResponse.products)
        }

        //Updates a cart product on the server and validates the returned cart.
        suspend fun updateCart(product: ValidationCartProduct): ShoppingCart {
            // Only the product changes between calls; the fixed 0 is passed as is.
            val shoppingCartResponse =
                withContext(Dispatchers.IO) { seneApi.updateCart(UpdateCartBody(0, product), distId) }

            return validateShoppingCart(shoppingCartResponse.products)
        }

        //Clears the shopping cart on the server.
        suspend fun clearCart(): CartProductsResponse {
            return withContext(Dispatchers.IO){ seneApi.emptyCart(distId) }
        }

        //Deletes a cart product on the server and validates the returned cart.
        suspend fun deleteProduct(product: ValidationCartProduct): ShoppingCart {
            val shoppingCartResponse =
                withContext(Dispatchers.IO) { seneApi.deleteCartProduct(UpdateCartBody(0, product), distId) }

            return validateShoppingCart(shoppingCartResponse.products)
        }

        //Adds items to the shopping cart and validates the returned cart.
        suspend fun addItemToCart(): ShoppingCart {
            // Sends whatever ModelUtil.addCartProducts holds, so callers must fill that list
            // first.
            val cartProductsResponse = withContext(Dispatchers.IO){ seneApi.addProductsToCart(ModelUtil.addCartProducts, distId) }

            return validateShoppingCart(cartProductsResponse.products)
        }

        //Validates the cart on the server, updates the credit card payment amount and the quantity limits, and stores the validated cart.
        suspend fun validateShoppingCart(shoppingCart: ShoppingCart): ShoppingCart {
            val newShoppingCart = withContext(Dispatchers.IO) { seneApi.validateCart(shoppingCart) }

            // Only the first card payment is adjusted, and this public overload is the only path
            // that does it. For example, a remaining balance of 50.00 with 20.00 SeneCash applied
            // sets that card's amount to 30.00.
            if (newShoppingCart.creditCardPayments.isNotEmpty()) {
                val payment = newShoppingCart.creditCardPayments[0]
                payment.amount = newShoppingCart.remainingBalance.subtract(newShoppingCart.seneCashApplied)
            }

            updateQuantityLimits(newShoppingCart.products)

            // Stores the same instance that is returned, so later edits to the returned cart are
            // also seen through seneCart.shoppingCart.
            seneCart.shoppingCart = newShoppingCart

            return newShoppingCart
        }

        private suspend fun validateShoppingCart(products: List<ValidationCartProduct>): ShoppingCart {
            // The cart is rebuilt from just the distributor id, country, products and selected
            // address. toInt throws if distId is not numeric.
            val shoppingCart = ShoppingCart(distId.toInt(), seneCart.currentCountry, products.toMutableList(), seneCart.selectedAddress)
            val newShoppingCart = withContext(Dispatchers.IO) { seneApi.validateCart(shoppingCart) }

            updateQuantityLimits(newShoppingCart.products)

            seneCart.shoppingCart = newShoppingCart

            return newShoppingCart
        }

        //Updates the maximum quantity that a customer is allowed to purchase for each cart product.
        private suspend fun updateQuantityLimits(cartProducts: List<ValidationCartProduct>) {
            // The full package path calls the top-level function of this name. An unqualified call
            // would resolve to this member and recurse.
            withContext(Dispatchers.IO) { com.norralia.android.seneshop.interactor.updateQuantityLimits(cartProducts) }
        }

        //get a list of invalid cart items and remove them from the cart
        suspend fun checkForInvalidCartItems(shoppingCart: ShoppingCart): String {
            var message = ""
            // Each adjusted item is looked up by id in the cart's products, and only matches are
            // deleted. Every deletion is a separate server call plus revalidation that overwrites
            // seneCart.shoppingCart, while the loop keeps reading the cart passed in.
            shoppingCart.adjustedProducts.forEach { cartItem ->
                val validatedItem = shoppingCart.getProductById(cartItem.id)
                validatedItem?.let {
                    deleteProduct(validatedItem)
                    // One line per removed item, for example "1234 - Soap\n". The result is an
                    // empty string when nothing was removed.
                    message += "${cartItem.itemNumber} - ${cartItem.productName}\n"
                }
            }
            return message
        }

        suspend fun updateShippingAddress(): ShoppingCart {
            // Revalidating stores this cart as seneCart.shoppingCart, so the loop below reads and
            // writes the same object that is returned.
            val shoppingCart = validateShoppingCart(seneCart.shoppingCart)
            val shippingOptions = withContext(Dispatchers.IO) { seneApi.getShippingOptions(shoppingCart) }
            seneCart.shippingOptions = shippingOptions

            var isSelected = false

            for (option in shippingOptions) {
                // Keeps the cart's current option when the server still offers it, and copies the
                // option's display name onto the cart.
                if (option.shippingOptionId == seneCart.shoppingCart.shippingOptionId) {
                    seneCart.shoppingCart.shippingOptionName = option.name
                    isSelected = true
                    break
                }
            }

            // If the current option is not offered, the first option is chosen and the cart is
            // validated again so totals reflect it. An empty options list returns the cart
            // unchanged.
            if (!isSelected && shippingOptions.isNotEmpty()) {
                shoppingCart.shippingOptionName = shippingOptions[0].name
                shoppingCart.shippingOptionId = shippingOptions[0].shippingOptionId
                shoppingCart.shippingOptionDescription = shippingOptions[0].description
                return validateShoppingCart(shoppingCart)
            }

            return shoppingCart
        }

        //Gets the current SeneCash and Credit Card balance and shipping options.
        suspend fun getCurrentBalanceAndShippingOptions() {
            // The three calls run one after another on one IO block, and shipping options are
            // requested for the stored cart rather than a freshly validated one.
            withContext(Dispatchers.IO) {
                seneCart.seneBuckBalance = seneApi.getSeneBucksBalance(distId)
                seneCart.seneCashBalance = seneApi.getSeneCashBalance(distId)
                seneCart.shippingOptions = seneApi.getShippingOptions(seneCart.shoppingCart)
            }
        }

        //Submits the current shopping cart as an order.
        suspend fun submitOrder(): SubmitOrderResponse {
            // Submits the stored cart as is, so it should already be validated with shipping and
            // payment set.
            return withContext(Dispatchers.IO){ seneApi.submitOrder(seneCart.shoppingCart) }
        }

        //Adds a new payment card.
        suspend fun addPaymentCard(newPaymentCard: CreditCartPayment): PaymentResponse {
            return withContext(Dispatchers.IO) { seneApi.addPaymentCard(newPaymentCard, distId) }
        }

        //Deletes a saved payment card and returns the remaining cards.
        suspend fun deletePaymentCard(paymentId: String): List<CreditCartPayment> {
            return withContext(Dispatchers.IO) { seneApi.deletePaymentCard(paymentId) }
        }

        //Validates a new shipping address.
        suspend fun validateShippingAddress(shippingAddress: ShippingAddress): ValidateShippingAddressResponse {
            return withContext(Dispatchers.IO) { seneApi.validateShippingAddress(shippingAddress) }
        }

        //Adds a new shipping address.
        suspend fun addShippingAddress(newShippingAddress: ShippingAddress): ShippingAddress {
            return withContext(Dispatchers.IO) { seneApi.addShippingAddress(newShippingAddress, distId) }
        }

        // deletes a shipping address by its ID and returns the remaining addresses.
        suspend fun deleteShippingAddress(addressId: String): List<ShippingAddress> {
            return withContext(Dispatchers.IO) { seneApi.deleteShippingAddress(distId, addressId) }
        }

        //Edits the default shipping address.
        suspend fun editDefaultShippingAddress(newShippingAddress: ShippingAddress): ShippingAddress {
            return withContext(Dispatchers.IO) { seneApi.editDefaultShippingAddress(newShippingAddress, distId) }
        }

        // gets the saved shipping addresses
        suspend fun getShippingAddresses(): List<ShippingAddress> {
            return withContext(Dispatchers.IO) { seneApi.getShippingAddresses(distId) }
        }

        // gets the saved payment options
        suspend fun getPaymentOptions(): PaymentResponse {
            return withContext(Dispatchers.IO) { seneApi.getPaymentCards(distId) }
        }

        // gets a list of orders based on the current date
        suspend fun getOrderHistory(): List<Order> {
            val calendar = Calendar.getInstance()
            // Calendar months start at 0, hence the +1. Parts are not zero-padded, so the fifth of
            // March gives a month of 3 and a day of 5, not 03 and 05.
            val date =
                "${calendar.get(Calendar.YEAR)}/${calendar.get(Calendar.MONTH) + 1}/${calendar.get(Calendar.DAY_OF_MONTH)}"

            val orderHistoryResponse = withContext(Dispatchers.IO) { seneApi.getOrderHistory(OrderHistoryBody(date), distId) }

            return orderHistoryResponse.orders
        }

        /**
         * Sends the card payload to the capture endpoint and returns the server's status. Nothing
         * in SeneCart is changed.
         */
        suspend fun startCapture(newPaymentCard: PayloadCarViewModel): StatusResponse {
            return withContext(Dispatchers.IO) { seneApi.startCapture(newPaymentCard) }
        }
    }
}
