/*
 * Hosts the web page where a card payment is confirmed, then submits the order once that page
 * reports a finished transaction. The page URL comes from the launching intent, and CustomWebView
 * reports each load result to a lambda that drives the spinner, while completion arrives through
 * onFinished. onFinished stamps the temporary card with the transaction id, puts it on the shared
 * cart and hands off to WebConfirmationPresenter. The presenter calls back into this activity to
 * show errors or to leave for the confirmation, login or renewal screens.
 */
package com.norralia.android.seneshop.paymentOptions.webConfirmation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.SeneCart
import com.norralia.android.seneshop.login.LoginActivity
import com.norralia.android.seneshop.orderConfirmation.OrderConfirmationActivity
import com.norralia.android.seneshop.renewal.RenewalActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showErrorMessage
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage
import com.norralia.android.seneshop.views.CustomWebView

private const val PAYMENT_PROVIDER = "PaymentGatewayProvider"
/**
 * Sent as authorizationStatus on the card built in onFinished, together with PAYMENT_PROVIDER as
 * paymentProvider.
 */
private const val AUTHORIZATION_STATUS = "5"

class WebConfirmationActivity : AppCompatActivity(), WebConfirmationView, CustomWebView.FinishedCallback {
    private lateinit var presenter: WebConfirmationPresenter
    /**
     * Set once an order submit starts; from then on a finished page load still leaves the spinner
     * showing, so it stays up until the presenter hides it or the screen is left.
     */
    private var isSubmitting: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_confirmation)
        presenter = WebConfirmationPresenter(this)

        // Visible from the start, and only a load callback without error, before submitting, hides
        // it. Without a web_url extra nothing loads and the spinner stays visible.
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE

        val url = intent.getStringExtra("web_url")
        if (intent.hasExtra("web_url") && url != null) {
            findViewById<CustomWebView>(R.id.cardWebView)
                    .loadUrl(url) { errorFound ->
                        if (errorFound || isSubmitting) presenter.showSpinner()
                        else presenter.hideSpinner()
                    }
        }
        setupUI()
    }

    private fun setupUI() {
        findViewById<ImageView>(R.id.activity_web_confirmation_btnBack)
                .setOnClickListener { onBackPressed() }
        findViewById<CustomWebView>(R.id.cardWebView).callback = this
    }

    /*
    " * Views methods **********************************************************************************
     */

    override fun showPaymentMissingErrorMessage() {
        Util.showErrorMessage(this@WebConfirmationActivity,
                getString(R.string.please_choose_payment_method))
    }

    /**
     * finish() drops this page, so Back from the confirmation screen does not return to it.
     */
    override fun showConfirmationScreen(orderId: Long) {
        val intent = Intent(this@WebConfirmationActivity, OrderConfirmationActivity::class.java)
        intent.putExtra("order_id", orderId)
        startActivity(intent)
        finish()
    }

    override fun showErrorMessage(message: String) {
        Util.showErrorMessage(this@WebConfirmationActivity, message)
    }

    override fun logoutOnError(errorMessage: String) {
        val intent = Intent(this, LoginActivity::class.java)
        intent.putExtra("app_error_message", errorMessage)
        // CLEAR_TASK together with NEW_TASK discards every activity in the task, leaving login as
        // the only one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this@WebConfirmationActivity, error)
    }

    override fun goToRenewalScreen(errorMessage: Throwable) {
        val intent = Intent(this, RenewalActivity::class.java)
        // The Throwable goes in as a Serializable extra, under the same key that logoutOnError
        // fills with a String.
        intent.putExtra("app_error_message", errorMessage)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
    }

    /*
    " * WebView Callback Methods ************************************************************************
     */

    override fun onFinished(transitionId: String) {
        // If paymentCardTemp is null, the callback does nothing and no order is submitted. The
        // transitionId is stored as both paymentId and transactionId.
        SeneCart.paymentCardTemp?.copy(
                paymentId = transitionId,
                paymentProvider = PAYMENT_PROVIDER,
                authorizationStatus = AUTHORIZATION_STATUS,
                transactionId = transitionId
        )?.let {
            // The stamped card goes onto the shared cart before submitting, and the flag is raised
            // so that later page loads keep the spinner up.
            SeneCart.shoppingCart.setPaymentCard(it)
            isSubmitting = true
            presenter.submitOrder()
        }
    }

}
