/*
 * Submits the shopping cart as an order after the web payment step and reports each outcome to a
 * WebConfirmationView. submitOrder first checks locally that any unpaid balance has a card
 * payment, then, in a main-thread coroutine, checks the shop status, validates the cart and
 * submits it. A 400 response may carry renewal data, which handleError400 stores in the database
 * before sending the user to renewal. Other failures surface as error messages, and an inactive
 * shop clears the database and logs out.
 */
package com.norralia.android.seneshop.paymentOptions.webConfirmation

import android.util.Log

import com.google.gson.Gson
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.interactor.CartInteractor
import com.norralia.android.seneshop.models.SubmitOrderResponse
import com.norralia.android.seneshop.network.LoginClient
import com.norralia.android.seneshop.network.responseBody.ShopStatusBody

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

class WebConfirmationPresenter(private val view: WebConfirmationView) {

    private val TAG = WebConfirmationPresenter::class.java.simpleName

    /**
     * Captured once when the presenter is built; the agreement ids further down are added through
     * SeneCart.shoppingCart instead.
     */
    private var shoppingCart = SeneCart.shoppingCart

    fun showSpinner() {
        view.showSpinner()
    }

    fun hideSpinner() {
        view.hideSpinner()
    }

    fun submitOrder() {
        // validate the shopping cart
        shoppingCart.seneCashApplied = SeneCart.seneCashEntered
        // Example: a remainingBalance of 50.00 minus 20.00 SeneCash leaves 30.00, and compareTo
        // returns 1 for a positive result, so with no card payments the error shows and nothing is
        // sent.
        val balance = shoppingCart.remainingBalance.subtract(shoppingCart.seneCashApplied)
        if (balance.compareTo(BigDecimal.ZERO) == 1 && shoppingCart.creditCardPayments.isEmpty()) {
            view.showPaymentMissingErrorMessage()
            return
        } else {
            view.showSpinner()
            GlobalScope.launch(Dispatchers.Main) {
                // A 400 goes to the renewal handling; anything else shows a network error and
                // drops the spinner.
                val onError: suspend (Throwable) -> Unit = { error ->
                    if (error is HttpException && error.code() == 400) {

                        handleError400(error)

                    } else {
                        Log.e(TAG, "[submitOrder] onError error=${error.localizedMessage}")
                        view.showNetworkErrorMessage(error)
                        view.hideSpinner()
                    }
                }
                try {

                    val loginApi = LoginClient.getLoginApi()
                    val shopStatusBody = ShopStatusBody()
                    val shopStatusResponse = loginApi.getShopStatus(shopStatusBody)

                    if (shopStatusResponse.isActive) {
                        // When SeneCash covers the balance exactly, for example 20.00 minus 20.00,
                        // any card payments are removed so the order is sent without a card.
                        if (shoppingCart.remainingBalance.subtract(shoppingCart.seneCashApplied).compareTo(BigDecimal.ZERO) == 0
                                && shoppingCart.creditCardPayments.isNotEmpty()) {
                            shoppingCart.creditCardPayments.clear()
                        }
                        CartInteractor.validateShoppingCart(shoppingCart)
                        SeneCart.shoppingCart.agreementsId.addAll(SeneCart.validatedIds)

                        val submitOrderResponse = CartInteractor.submitOrder()

                        if (submitOrderResponse.success) {
                            // A success without externalOrderId throws here and is handled by the
                            // catch below as a network error.
                            view.showConfirmationScreen(submitOrderResponse.externalOrderId!!)
                        } else {
                            Log.e(TAG, "[submitOrder] failed to submit: [${submitOrderResponse.errorCode}] ${submitOrderResponse.errorMessage}")
                            view.showErrorMessage("${submitOrderResponse.errorCode}: ${submitOrderResponse.errorMessage}")
                            view.hideSpinner()
                        }

                    } else {
                        // logoutOnError is therefore called from this background thread, after the
                        // database is cleared.
                        Thread { // Make sure database write does not freeze the main thread
                            SeneCart.database.clearDatabase()
                            view.logoutOnError(shopStatusResponse.errorMessage)
                        }.start()
                    }
                } catch (e: Exception) {
                    onError(e)
                }
            }
        }
    }

    /**
     * Navigates to renewal only when the error body names a changed renewal with at least one
     * updated agreement that needs renewing; otherwise it reports the error like any other
     * failure.
     */
    private suspend fun handleError400(error: HttpException) {
        val gson = Gson()
        // The 400 error body is parsed with the same shape as a normal submit response. A missing
        // or non-JSON body gives null, which takes the generic error below.
        val renewalResponse = runCatching { gson.fromJson(error.response()?.errorBody()?.string(), SubmitOrderResponse::class.java) }.getOrNull()

        val changedRenewal = renewalResponse?.changedRenewal
        if (changedRenewal != null && changedRenewal.updatedAgreements.size > 0 && changedRenewal.renewalStatus.needsToRenew) {

            val renewalStatus = changedRenewal.renewalStatus

            if (renewalStatus.needsToRenew) {

                // Old renewal data is cleared before the new status is inserted, on the IO
                // dispatcher; updated agreements are stored only if the status carries its own
                // agreements list.
                withContext(Dispatchers.IO) {
                    SeneCart.database.clearRenewalData()
                    SeneCart.database.renewalDao().insert(renewalStatus)
                    if (renewalStatus.agreements != null) {
                        SeneCart.database.agreementDao().insert(changedRenewal.updatedAgreements)
                    }
                }
                // hideSpinner is not called on this path.
                view.goToRenewalScreen(Throwable(renewalResponse?.errorMessage))
            }
        } else {
            Log.e(TAG, "[submitOrder] onError error=${error.localizedMessage}")
            view.showNetworkErrorMessage(error)
            view.hideSpinner()
        }
    }
}
