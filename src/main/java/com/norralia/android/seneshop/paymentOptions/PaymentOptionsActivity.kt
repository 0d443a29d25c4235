/*
 * Lists the user's saved card payment options and sends adds and edits to
 * AddPaymentOptionActivity. The presenter pushes data and loading state back through this
 * activity's view overrides, and the adapter is given the activity as its callback. Any RESULT_OK
 * from a launched add or edit screen calls onUpdated, which refreshes the adapter. Leaving this
 * screen always reports RESULT_OK to the caller.
 */
package com.norralia.android.seneshop.paymentOptions

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norralia.android.seneshop.R
import com.norralia.android.seneshop.models.shoppingCart.CreditCartPayment
import com.norralia.android.seneshop.paymentOptions.addPaymentOption.AddPaymentOptionActivity
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class PaymentOptionsActivity : AppCompatActivity(), PaymentOptionsView, PaymentOptionsAdapter.PaymentOptionChangedCallback {

    private var presenter: PaymentOptionsPresenter? = null
    private lateinit var adapter: PaymentOptionsAdapter
    
    companion object {

        const val PAYMENT_OPTION_POSITION = "payment_option_position"
        const val IS_CURRENTLY_SELECTED = "is_currently_selected"
        const val SHOW_ADD_PAYMENT_BUTTON = "should_show_button"
    }

    /**
     * Request codes for the add and edit screens; onActivityResult never checks them, so both
     * results are handled the same way.
     */
    private val ADD_PAYMENT_OPTION = 300
    private val EDIT_PAYMENT_OPTION = 301
    /**
     * Stays true unless the caller passes false; false hides the add button container and stops
     * the empty-list redirect in updatePaymentOptions.
     */
    private var showAddPayment = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_options)

        if (intent.hasExtra(SHOW_ADD_PAYMENT_BUTTON)) {

            showAddPayment = intent.getBooleanExtra(SHOW_ADD_PAYMENT_BUTTON, true)

            if (!showAddPayment) {
                findViewById<ConstraintLayout>(R.id.activity_payment_options_btn_container).visibility =
                    View.GONE
            }
        }

        presenter = PaymentOptionsPresenter(this)

        // The activity is passed in as the adapter's callback.
        adapter = PaymentOptionsAdapter(this)
        findViewById<RecyclerView>(R.id.activity_payment_options_recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_payment_options_recyclerView).adapter = adapter

        findViewById<ImageView>(R.id.activity_payment_options_btnBack).setOnClickListener {

            onBackPressed()
        }

        findViewById<Button>(R.id.activity_payment_options_btnAddPaymentOption).setOnClickListener {

            startActivityForResult(
                Intent(
                    this,
                    AddPaymentOptionActivity::class.java
                ), ADD_PAYMENT_OPTION
            )
        }
    }

    override fun onDestroy() {
        // The presenter is torn down before the activity's own teardown.
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any successful return refreshes the list; cancelled results leave it unchanged.
        if (resultCode == Activity.RESULT_OK) {

            onUpdated()
        }
    }

    override fun onBackPressed() {

        // Both the back icon and system back end here and always return RESULT_OK with an empty
        // Intent, even when nothing changed.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun updatePaymentOptions(paymentOptions: List<CreditCartPayment>) {

        // With an empty list and adding allowed, the add screen opens with the no_payment_options
        // flag instead. It uses startActivity, so its result never reaches onActivityResult, and
        // the adapter keeps whatever rows it had.
        if (paymentOptions.isEmpty() || paymentOptions.size == 0) {

            if (showAddPayment) {
                val intent =
                    Intent(this, AddPaymentOptionActivity::class.java)

                intent.putExtra("no_payment_options", true)
                startActivity(intent)
            } else {
                adapter.setPaymentOptions(paymentOptions)
            }
        } else {
            adapter.setPaymentOptions(paymentOptions)
        }
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    override fun onUpdated() {
        adapter.updatePaymentOptions()
    }

    override fun editPaymentOption(position: Int, isSelected: Boolean) {

        val intent = Intent(this, AddPaymentOptionActivity::class.java)
        // Sends the row position and whether it is selected, so the edit screen can find the
        // option and keep its selection state.
        intent.putExtra(PAYMENT_OPTION_POSITION, position)
        intent.putExtra(IS_CURRENTLY_SELECTED, isSelected)
        startActivityForResult(
            intent, EDIT_PAYMENT_OPTION
        )
    }

    override fun showSpinner() {

        (findViewById<ConstraintLayout>(R.id.loading_spinner_container)).visibility = (View.VISIBLE)
        // Blocks all touches on the window while loading; hideSpinner must clear the flag, or the
        // screen stays untouchable.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideSpinner() {

        (findViewById<ConstraintLayout>(R.id.loading_spinner_container)).visibility = (View.GONE)
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
