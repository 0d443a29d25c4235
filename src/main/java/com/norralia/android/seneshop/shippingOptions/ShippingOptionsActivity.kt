/*
 * Drives the shipping-option picker screen. onCreate attaches a ShippingOptionsAdapter to the
 * RecyclerView and then builds a ShippingOptionsPresenter, whose constructor at once sends the
 * cart's options back through populateOptions. The adapter holds the chosen row index. Apply
 * passes that index to the presenter, which updates and validates the cart and then calls
 * showSpinner, followed by onFinish on success or showNetworkErrorMessage and hideSpinner on
 * failure. The selected index survives recreation through the saved-instance Bundle.
 */
package com.norralia.android.seneshop.shippingOptions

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
import com.norralia.android.seneshop.models.ShippingOption
import com.norralia.android.seneshop.utilities.Util
import com.norralia.android.seneshop.utilities.showNetworkErrorMessage

class ShippingOptionsActivity : AppCompatActivity(), ShippingOptionsView {
    companion object {
        const val SELECTED_POSITION = "selected_position"
    }

    private lateinit var presenter: ShippingOptionsPresenter
    private lateinit var adapter: ShippingOptionsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipping_options)

        adapter = ShippingOptionsAdapter()
        findViewById<RecyclerView>(R.id.activity_shipping_options_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_shipping_options_recyclerView).adapter = adapter
        // The adapter must already exist here, because the presenter's init calls populateOptions,
        // which writes into adapter.
        presenter = ShippingOptionsPresenter(this)

        findViewById<ImageView>(R.id.activity_shipping_options_btnBack).setOnClickListener { onBackPressed() }
        // Only the index is passed, and the presenter looks it up in its own options list, so both
        // lists must keep the same order.
        findViewById<Button>(R.id.activity_shipping_options_btnApply).setOnClickListener { presenter.shippingOptionChanged(adapter.selectedPosition) }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs after onCreate, so it overrides the index that updateOptions derived from the
        // cart's shippingOptionId; a missing key reads as 0.
        adapter.restoreSelectedPosition(savedInstanceState.getInt(SELECTED_POSITION))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SELECTED_POSITION, adapter.selectedPosition)
    }

    override fun populateOptions(options: List<ShippingOption>) {
        adapter.updateOptions(options)
    }

    override fun onFinish() {
        // The result carries an empty Intent because the chosen option is written into the shared
        // cart, not returned.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun showNetworkErrorMessage(error: Throwable) {
        Util.showNetworkErrorMessage(this, error)
    }

    override fun customerPickup(): String {
        return getString(R.string.customer_pickup)
    }

    override fun showSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.VISIBLE
        // Blocks touches on the whole window while validation runs; only hideSpinner clears the
        // flag again.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun hideSpinner() {
        findViewById<ConstraintLayout>(R.id.loading_spinner_container).visibility = View.GONE
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }
}
