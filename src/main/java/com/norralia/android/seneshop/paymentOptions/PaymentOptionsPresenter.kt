package com.norralia.android.seneshop.paymentOptions

import android.util.Log
import com.norralia.android.seneshop.interactor.CartInteractor
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Starts loading saved payment options as soon as it is built; onDestroy stops a load still
 * running, so it leaves the closed screen alone.
 */
class PaymentOptionsPresenter(private val view: PaymentOptionsView) {

    private val TAG: String? = PaymentOptionsPresenter::class.java.simpleName
    private val job: Job

    init {
        view.showSpinner()

        /**
         * Get the payment options saved by the user
         * */
        job = GlobalScope.launch(Dispatchers.Main) {
            try {
                // Spinner is hidden on success and on failure, so it never stays up after the
                // request ends.
                val paymentOptionsResponse = CartInteractor.getPaymentOptions()

                view.updatePaymentOptions(paymentOptionsResponse.creditCardViewModels)
                view.hideSpinner()
            } catch (error: Exception) {
                if (error is CancellationException) throw error
                Log.e(TAG, "[getPaymentOptions] onError error=" + error.localizedMessage)
                view.showNetworkErrorMessage(error)
                view.hideSpinner()
            }
        }

    }

    fun onDestroy() {
        job.cancel()
    }
}
