/*
 * Keeps the shopper's signature choice and checks it when they continue. A choice must be made
 * first, and waiving the signature also requires the typed ID to match SeneCart.distId. A passing
 * choice is written to the shared shopping cart, and the cart is then validated in a coroutine on
 * the main dispatcher. On success the view opens checkout; on any exception it shows a network
 * error.
 */
package com.norralia.android.seneshop.signatureRequired

import android.util.Log

import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.shoppingCart.ShoppingCart

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SignatureRequiredPresenter (
        private val view: SignatureRequiredView
) {
    private val TAG = SignatureRequiredPresenter::class.java.simpleName
    /**
     * Read once when the presenter is built, so every later write goes to this cart object.
     */
    private val shoppingCart: ShoppingCart = SeneCart.shoppingCart
    /**
     * NONE means nothing has been chosen yet, and onContinue rejects it.
     */
    private var flag = SigFlag.NONE

    fun selectRequired() {
        // Tapping the option that is already chosen does nothing, so the view is not updated
        // twice.
        if (flag != SigFlag.REQUIRED) {
            flag = SigFlag.REQUIRED
            view.selectRequireSignature()
        }
    }

    fun selectNotRequired() {
        if (flag != SigFlag.NOT_REQUIRED) {
            flag = SigFlag.NOT_REQUIRED
            view.selectNotRequireSignature()
        }
    }

    fun onContinue(distId: String) {
        when(flag) {
            SigFlag.NONE -> { view.showSelectionRequiredError() }
            SigFlag.REQUIRED -> { toggleSignatureRequired(true) }
            SigFlag.NOT_REQUIRED -> {
                // A matching ID is checked before emptiness. If the ID is "" and SeneCart.distId
                // is something else, the empty-ID message appears; any other mismatch gives the
                // invalid-ID error.
                when {
                    distId == SeneCart.distId -> toggleSignatureRequired(false)
                    distId.isEmpty() -> { view.showEmptyIdMessage() }
                    else -> { view.showInvalidIdError() }
                }
            }
        }
    }

    private fun toggleSignatureRequired(isSignatureRequired: Boolean) {
        // Set before launching so the validation sees the new value. If validation throws, the
        // cart keeps this value anyway.
        shoppingCart.signatureRequired = isSignatureRequired
        // Runs on the main dispatcher, so the view callbacks after the suspend call happen on the
        // UI thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                CartInteractor.validateShoppingCart(shoppingCart)
                view.goToCheckoutScreen(isSignatureRequired)
            } catch (error: Exception) {
                Log.e(TAG, "[toggleSignatureRequired] onError error=${error.localizedMessage}")
                view.showNetworkError(error)
            }
        }
    }

    enum class SigFlag {
        NONE, REQUIRED, NOT_REQUIRED
    }
}
